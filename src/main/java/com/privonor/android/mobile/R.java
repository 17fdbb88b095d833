package com.privonor.android.mobile;

/**
 * Resource identifiers of the library.
 */
public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static int slide_bottom_up = 0x7f01003a;
		public static int slide_top_down = 0x7f01003b;
	}

	public static final class color {
		private color() {}

		public static int privonor_black = 0x7f060396;
		public static int privonor_custom_twa_background = 0x7f060397;
		public static int privonor_custom_twa_statusbar = 0x7f060398;
		public static int privonor_open_url_background = 0x7f06039a;
		public static int privonor_payments_statusbar = 0x7f06039b;
		public static int privonor_payments_tab = 0x7f06039c;
		public static int privonor_white = 0x7f06039f;
	}

	public static final class drawable {
		private drawable() {}

		public static int square = 0x7f0803ed;
		public static int privonor_mobile_twa_logo = 0x7f080470;
		public static int privonor_mobile_twa_logo_footer = 0x7f080471;
		public static int privonor_mobile_twa_splash = 0x7f080472;
	}

	public static final class string {
		private string() {}

		public static int privonor_custom_twa_fileprovider_authority = 0x7f13030c;
	}

	public static final class style {
		private style() {}

		public static int FullscreenDialogStyle = 0x7f14015f;
	}

	public static final class xml {
		private xml() {}

		public static int privonor_custom_twa_filepaths = 0x7f16000c;
	}
}
