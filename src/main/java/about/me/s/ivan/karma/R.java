package about.me.s.ivan.karma;

/* Автоматически сгенерированный класс. Не изменяйте этот файл! */
public final class R {

	public static final class attr {
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f050000;

	}

	public static final class drawable {

		public static final int fon_butterfly_down = 0x7f020000;

		public static final int fon_butterfly_up = 0x7f020001;

		public static final int ic_launcher = 0x7f020002;

		public static final int karma_bad_second = 0x7f020003;

		public static final int karma_black = 0x7f020004;

		public static final int karma_white = 0x7f020005;
		public static final int karma_white_second = 0x7f020006;

	}

	public static final class id {

		public static final int action_settings = 0x7f09000b;

		public static final int fon_black = 0x7f090002;
		public static final int fon_black_second = 0x7f090003;

		public static final int fon_butterfly_down = 0x7f090009;

		public static final int fon_butterfly_up = 0x7f090008;

		public static final int fon_relative = 0x7f090000;
		public static final int fon_white = 0x7f090005;

		public static final int fon_white_second = 0x7f090006;

		public static final int relative_all_white = 0x7f09000a;

		public static final int relative_black = 0x7f090001;

		public static final int relative_butterfly = 0x7f090007;

		public static final int relative_white = 0x7f090004;

	}

	public static final class layout {

		public static final int activity_main = 0x7f030000;

        public static final int alpha_from_invisible_to_half = 0x7f030001;
        public static final int alpha_to_invisible = 0x7f030002;
        public static final int alpha_to_invisible_dot = 0x7f030003;

        public static final int alpha_to_visible = 0x7f030004;

        public static final int alpha_to_visible_black = 0x7f030005;

    }

	public static final class menu {

		public static final int main = 0x7f080000;

	}

	public static final class raw {

		public static final int karma_bad = 0x7f040000;

        public static final int karma_good = 0x7f040001;

        public static final int karma_good_long = 0x7f040002;

    }

	public static final class string {

		public static final int action_settings = 0x7f060005;

        public static final int app_name = 0x7f060000;
        public static final int button_ok = 0x7f060006;
        public static final int calculating_end = 0x7f060007;

        public static final int dialog_end_meditation = 0x7f060003;

        public static final int dialog_start_meditation = 0x7f060002;
        public static final int explain = 0x7f060001;
        public static final int notification_message = 0x7f060004;

    }

	public static final class style {

		public static final int AppBaseTheme = 0x7f070000;

        public static final int AppTheme = 0x7f070001;

    }

}
