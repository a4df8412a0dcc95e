// Stand-in for the MyTarget ad SDK's banner view (the SDK is not served): an empty view that
// contacts no ad server and shows no ad; load() tells the listener that there is no ad.
package ru.mail.android.mytarget.ads;

import android.content.Context;
import android.view.View;

public class MyTargetView extends View {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }

    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void init(int slotId, CustomParams customParams) {
    }

    public void load() {
        if (listener != null) listener.onNoAd("no ad: stand-in banner", this);
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
