package com.melronia.ggnes;

class PapayaConfig2 extends com.jalvedex.social.h {

        final GGNesApplication application;
        PapayaConfig2(GGNesApplication a) { super(); application=a; }

        @Override public String a() { return "YOUR_PAPAYA_KEY"; }

        @Override public String b() { return "YOUR_PAPAYA_SECRET"; }

        @Override public boolean h() { return false; }

        @Override public boolean i() { return false; }

        @Override public com.jalvedex.social.t c() { return com.jalvedex.social.t.CHINA; }
        @Override public String d() { return "zh_CN"; }
        @Override
        public String e() { return "YOUR_API_KEY"; }
}
