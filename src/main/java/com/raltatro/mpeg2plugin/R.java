package com.raltatro.mpeg2plugin;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int wizard_color=0x7f050000;
		public static final int wizard_color_faded=0x7f050001;
		public static final int wizard_date_time_divider_color=0x7f050003;
		public static final int wizard_history_background_veil=0x7f050002;
	}
	public static final class dimen {
		public static final int big_margin=0x7f060002;
		public static final int fragment_content_margin=0x7f060000;
		public static final int medium_margin=0x7f060003;
		public static final int message_button_text_size=0x7f060008;
		public static final int message_text_size=0x7f060006;
		public static final int message_text_size_small=0x7f060007;
		public static final int small_margin=0x7f060004;
		public static final int title_size=0x7f060005;
		public static final int top_margin=0x7f060001;
	}
	public static final class drawable {
		public static final int line=0x7f020000;
		public static final int progress_indeterminate_horizontal_holo=0x7f020001;
		public static final int progressbar_indeterminate_holo1=0x7f020002;
		public static final int progressbar_indeterminate_holo2=0x7f020003;
		public static final int progressbar_indeterminate_holo3=0x7f020004;
		public static final int progressbar_indeterminate_holo4=0x7f020005;
		public static final int progressbar_indeterminate_holo5=0x7f020006;
		public static final int progressbar_indeterminate_holo6=0x7f020007;
		public static final int progressbar_indeterminate_holo7=0x7f020008;
		public static final int progressbar_indeterminate_holo8=0x7f020009;
		public static final int video_512x512=0x7f02000a;
	}
	public static final class id {
		public static final int progress=0x7f090002;
		public static final int title=0x7f090000;
		public static final int title_bar=0x7f090001;
	}
	public static final class layout {
		public static final int installer=0x7f040000;
	}
	public static final class mipmap {
		public static final int plugins_mpeg2=0x7f030000;
	}
	public static final class string {
		public static final int app_name=0x7f070000;
		public static final int raltatro_ti_device_not_supported=0x7f070006;
		public static final int copy_failure=0x7f070004;
		public static final int copy_finished=0x7f070003;
		public static final int copy_in_progress=0x7f070002;
		public static final int fail=0x7f070005;
		public static final int go_to_raltatro_dot_com_instead=0x7f070007;
		public static final int title_activity_installer=0x7f070001;
	}
	public static final class style {
		public static final int Message=0x7f080001;
		public static final int Title=0x7f080000;
	}
}
