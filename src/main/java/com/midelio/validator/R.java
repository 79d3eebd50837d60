package com.midelio.validator;

//기본 리소스에 대한 클래스 만드는 것
//생성만 시켜준 클래스
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755044;
    }
}
