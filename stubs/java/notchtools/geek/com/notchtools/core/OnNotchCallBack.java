// Stand-in for the notch library's callback (notchtools...core.OnNotchCallBack).
package notchtools.geek.com.notchtools.core;

public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
