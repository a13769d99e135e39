package com.jalvonix.c3plusa.resources;

public final class R {
	private R() {
	}

	public static final class xml {
		private xml() {
		}

		public static final int pz_network_security_config = 2131755010;
	}
}
