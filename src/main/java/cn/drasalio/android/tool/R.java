package cn.drasalio.android.tool;

public final class R {
    private R() {
    }
}
