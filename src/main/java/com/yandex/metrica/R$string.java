/*
 * Holds three static int resource identifiers for strings; the private constructor prevents
 * creating instances.
 */
package com.yandex.metrica;

public final class R$string {

	private R$string() {
	}

	public static final int yandex_ads_context_allow_parsing = 2131427602;
	public static final int yandex_ads_context_do_not_parse = 2131427603;
	public static final int yandex_ads_context = 2131427601;

}
