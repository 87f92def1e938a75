/*
 * Shows a screen with the user's QR code, reached through the router path below. The QR text and
 * logo bitmap come in the launch bundle. init then shows the part of the text before the first
 * colon as the nickname and the logo as the avatar. It also shows a QR image built from the full
 * text with the logo.
 */
package com.galvenia.modulegallery.userqrcodepreview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.utils.QartUtils;

import de.hdodenhof.circleimageview.CircleImageView;

@Route(path = "/gallery/qrcode/preview")
public class UserQRCodePreviewActivity extends BaseTopbarActivity<UserQRCodePreviewPresenter> implements IUserQRCodePreviewView {


    /**
     * Bundle keys that callers use to pass the QR text and the logo bitmap.
     */
    public static final String KEY_QRText = "MINE_QRTEXT";
    public static final String KEY_QRLOGO = "MINE_QRLOGO";

    private ImageView qrImageView;

    private String qrtext;
    private Bitmap qrLogo;

    private CircleImageView iv_head;
    private TextView tt_nickname;

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.mine_qrcode));
    }

    @Override
    protected void setPresenter() {
        presenter = new UserQRCodePreviewPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        qrtext = bundle.getString(KEY_QRText);
        qrLogo = bundle.getParcelable(KEY_QRLOGO);
    }

    @Override
    public void init() {
        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
        tt_nickname = findViewById(R.id.tt_nickname);
        iv_head = findViewById(R.id.iv_head);
        // qrtext comes from handleBundle and must be non-null here. Text without a colon is shown
        // whole as the nickname; for example "name:42" shows "name".
        String[] split = qrtext.split(":");
        tt_nickname.setText(split[0]);

        iv_head.setImageBitmap(qrLogo);


        Bitmap qrBitmap = QartUtils.ProductLogo(qrLogo, qrtext, false, 0);
        qrImageView.setImageBitmap(qrBitmap);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_preview_qrcode;
    }

    @Override
    public void destroy() {

    }
}
