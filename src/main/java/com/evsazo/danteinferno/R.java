package com.evsazo.danteinferno;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int i=0x7f020000;
		public static final int icon=0x7f020001;
	}
	public static final class layout {
		public static final int main=0x7f030000;
	}
	public static final class raw {
		public static final int rp1part0000=0x7f040000;
		public static final int rp1part0001=0x7f040001;
		public static final int rp1part0002=0x7f040002;
		public static final int rp1part0003=0x7f040003;
		public static final int rp1part0004=0x7f040004;
		public static final int rp1part0005=0x7f040005;
		public static final int rp1part0006=0x7f040006;
		public static final int rp1part0007=0x7f040007;
		public static final int rp1part0008=0x7f040008;
		public static final int rp1part0009=0x7f040009;
		public static final int rp1part0010=0x7f04000a;
		public static final int rp1part0011=0x7f04000b;
		public static final int rp1part0012=0x7f04000c;
		public static final int rp1part0013=0x7f04000d;
		public static final int rp1part0014=0x7f04000e;
		public static final int rp1part0015=0x7f04000f;
		public static final int rp1part0016=0x7f040010;
		public static final int rp1part0017=0x7f040011;
		public static final int rp1part0018=0x7f040012;
		public static final int rp1part0019=0x7f040013;
		public static final int rp1part0020=0x7f040014;
		public static final int rp1part0021=0x7f040015;
		public static final int rp1part0022=0x7f040016;
		public static final int rp1part0023=0x7f040017;
		public static final int rp1part0024=0x7f040018;
		public static final int rp1part0025=0x7f040019;
		public static final int rp1part0026=0x7f04001a;
		public static final int rp1part0027=0x7f04001b;
		public static final int rp1part0028=0x7f04001c;
		public static final int rp1part0029=0x7f04001d;
		public static final int rp1part0030=0x7f04001e;
		public static final int rp1part0031=0x7f04001f;
		public static final int rp1part0032=0x7f040020;
		public static final int rp1part0033=0x7f040021;
		public static final int rp1part0034=0x7f040022;
		public static final int rp1part0035=0x7f040023;
		public static final int rp1part0036=0x7f040024;
		public static final int rp1part0037=0x7f040025;
		public static final int rp1part0038=0x7f040026;
		public static final int rp1part0039=0x7f040027;
		public static final int rp1part0040=0x7f040028;
		public static final int rp1part0041=0x7f040029;
		public static final int rp1part0042=0x7f04002a;
		public static final int rp1part0043=0x7f04002b;
		public static final int rp1part0044=0x7f04002c;
		public static final int rp1part0045=0x7f04002d;
		public static final int rp1part0046=0x7f04002e;
		public static final int rp1part0047=0x7f04002f;
		public static final int rp1part0048=0x7f040030;
		public static final int rp1part0049=0x7f040031;
		public static final int rp1part0050=0x7f040032;
		public static final int rp1part0051=0x7f040033;
		public static final int rp1part0052=0x7f040034;
		public static final int rp1part0053=0x7f040035;
		public static final int rp1part0054=0x7f040036;
		public static final int rp1part0055=0x7f040037;
		public static final int rp1part0056=0x7f040038;
		public static final int rp1part0057=0x7f040039;
		public static final int rp1part0058=0x7f04003a;
		public static final int rp1part0059=0x7f04003b;
		public static final int rp1part0060=0x7f04003c;
		public static final int rp1part0061=0x7f04003d;
		public static final int rp1part0062=0x7f04003e;
		public static final int rp1part0063=0x7f04003f;
		public static final int rp1part0064=0x7f040040;
		public static final int rp1part0065=0x7f040041;
		public static final int rp1part0066=0x7f040042;
		public static final int rp1part0067=0x7f040043;
		public static final int rp1part0068=0x7f040044;
		public static final int rp1part0069=0x7f040045;
		public static final int rp1part0070=0x7f040046;
		public static final int rp1part0071=0x7f040047;
		public static final int rp1part0072=0x7f040048;
		public static final int rp1part0073=0x7f040049;
		public static final int rp1part0074=0x7f04004a;
		public static final int rp1part0075=0x7f04004b;
		public static final int rp1part0076=0x7f04004c;
		public static final int rp1part0077=0x7f04004d;
		public static final int rp1part0078=0x7f04004e;
		public static final int rp1part0079=0x7f04004f;
		public static final int rp1part0080=0x7f040050;
		public static final int rp1part0081=0x7f040051;
		public static final int rp1part0082=0x7f040052;
		public static final int rp1part0083=0x7f040053;
		public static final int rp1part0084=0x7f040054;
		public static final int rp1part0085=0x7f040055;
		public static final int rp1part0086=0x7f040056;
		public static final int rp1part0087=0x7f040057;
		public static final int rp1part0088=0x7f040058;
		public static final int rp1part0089=0x7f040059;
		public static final int rp1part0090=0x7f04005a;
		public static final int rp1part0091=0x7f04005b;
		public static final int rp1part0092=0x7f04005c;
		public static final int rp1part0093=0x7f04005d;
		public static final int rp1part0094=0x7f04005e;
		public static final int rp1part0095=0x7f04005f;
		public static final int rp1part0096=0x7f040060;
		public static final int rp1part0097=0x7f040061;
		public static final int rp1part0098=0x7f040062;
		public static final int rp1part0099=0x7f040063;
		public static final int rp1part0100=0x7f040064;
		public static final int rp1part0101=0x7f040065;
		public static final int rp1part0102=0x7f040066;
		public static final int rp1part0103=0x7f040067;
		public static final int rp1part0104=0x7f040068;
		public static final int rp1part0105=0x7f040069;
		public static final int rp1part0106=0x7f04006a;
		public static final int rp1part0107=0x7f04006b;
		public static final int rp1part0108=0x7f04006c;
	}
	public static final class string {
		public static final int app_name=0x7f050000;
	}
}
