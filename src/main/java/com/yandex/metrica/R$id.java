/*
 * Holds one static int resource identifier; the private constructor prevents creating instances.
 */
package com.yandex.metrica;

public final class R$id {

	private R$id() {
	}

	public static final int yandex_ads_context = 2131165432;

}
