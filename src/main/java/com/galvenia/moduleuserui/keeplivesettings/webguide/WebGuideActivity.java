/*
 * Builds a small HTML page in code and loads it into a WebView. The page has the keep-alive title
 * as a heading and a steps string chosen for this phone's system, formatted with the app name and
 * with newlines turned into line breaks. guideOfRom picks that string by checking RomUtil in a
 * fixed order, falling back to a generic guide.
 */
package com.galvenia.moduleuserui.keeplivesettings.webguide;

import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarycommonui.utils.RomUtil;
import com.galvenia.moduleuserui.R;

/**
 * H5 keep-alive guide, opened when the phone's own settings page cannot be reached: the steps that
 * let the app start by itself and run in the background on this phone's system (the systems of
 * RomUtil.isGotoWebGuide).
 */
@Route(path = "/user/keeplive/web")
public class WebGuideActivity extends BaseTopbarActivity<BasePresenter> {

    @Override
    protected void setPresenter() {
        // A plain BasePresenter, since the page needs no data from a presenter.
        presenter = new BasePresenter();
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_guide;
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.keep_live);
    }

    @Override
    public void init() {
        WebView wv_guide = (WebView) findViewById(R.id.wv_guide);
        String appName = getResources().getString(R.string.channel_app_name);
        // The app name goes into the steps string through String.format, so that resource needs a
        // format specifier such as %s, and any literal percent sign in it must be escaped.
        String steps = String.format(getResources().getString(guideOfRom()), appName);
        // Newlines in the resource become <br/>, so each step shows on its own line; for example,
        // "Step 1\nStep 2" renders as two lines.
        String html = "<html><body><h3>" + getResources().getString(R.string.keep_live) + "</h3><p>"
                + steps.replace("\n", "<br/>") + "</p></body></html>";
        // Null base and history URLs are used because the page is self-contained text with no
        // relative links.
        wv_guide.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * The checks run in order and the first match wins, so a phone matching two checks gets the
     * earlier guide. A phone matching none gets web_guide_other.
     */
    private int guideOfRom() {
        if (RomUtil.isMiui()) {
            return R.string.web_guide_miui;
        } else if (RomUtil.isEmui()) {
            return R.string.web_guide_emui;
        } else if (RomUtil.isOppo()) {
            return R.string.web_guide_oppo;
        } else if (RomUtil.isVivo()) {
            return R.string.web_guide_vivo;
        } else if (RomUtil.isSamsung()) {
            return R.string.web_guide_samsung;
        }
        return R.string.web_guide_other;
    }

    @Override
    public void destroy() {

    }
}
