package com.belberix.squibble;

public final class R
{
	public static final class array
	{
		public static final int credits_art_list=0x7f050001;
		public static final int credits_dev_list=0x7f050000;
		public static final int credits_levels_list=0x7f050002;
		public static final int credits_tail=0x7f050003;
	}
	public static final class attr
	{
	}
	public static final class drawable
	{
		public static final int icn_delete=0x7f020000;
		public static final int icn_map=0x7f020001;
		public static final int icn_no=0x7f020002;
		public static final int icn_restart=0x7f020003;
		public static final int icn_yes=0x7f020004;
		public static final int icon=0x7f020005;
	}
	public static final class id
	{
		public static final int LinearLayout01=0x7f060000;
		public static final int main_view=0x7f060001;
	}
	public static final class layout
	{
		public static final int main=0x7f030000;
	}
	public static final class string
	{
		public static final int app_name=0x7f04002a;
		public static final int beach_1=0x7f040020;
		public static final int beach_2=0x7f040021;
		public static final int beach_3=0x7f040022;
		public static final int beach_4=0x7f040023;
		public static final int beach_5=0x7f040024;
		public static final int buy_url=0x7f040001;
		public static final int cancel=0x7f040008;
		public static final int checking_license=0x7f04000e;
		public static final int confirm_delete=0x7f04000b;
		public static final int copyright=0x7f040000;
		public static final int credits_art=0x7f040014;
		public static final int credits_dev=0x7f040013;
		public static final int credits_levels=0x7f040015;
		public static final int dock_1=0x7f040025;
		public static final int dock_2=0x7f040026;
		public static final int dock_3=0x7f040027;
		public static final int dock_4=0x7f040028;
		public static final int dock_5=0x7f040029;
		public static final int empty_slot=0x7f04000a;
		public static final int enter_name=0x7f04000c;
		public static final int forest_1=0x7f04001b;
		public static final int forest_2=0x7f04001c;
		public static final int forest_3=0x7f04001d;
		public static final int forest_4=0x7f04001e;
		public static final int forest_5=0x7f04001f;
		public static final int game_over=0x7f040012;
		public static final int how_to_play=0x7f04000d;
		public static final int lab_1=0x7f040016;
		public static final int lab_2=0x7f040017;
		public static final int lab_3=0x7f040018;
		public static final int lab_4=0x7f040019;
		public static final int lab_5=0x7f04001a;
		public static final int license_error=0x7f04000f;
		public static final int license_error_exit=0x7f040010;
		public static final int license_error_play=0x7f040011;
		public static final int new_game=0x7f040002;
		public static final int no=0x7f040006;
		public static final int ok=0x7f040007;
		public static final int quit=0x7f040003;
		public static final int retry=0x7f040004;
		public static final int return_to_world_map=0x7f040009;
		public static final int yes=0x7f040005;
	}
}
