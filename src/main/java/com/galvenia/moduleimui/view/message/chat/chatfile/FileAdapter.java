/*
 * RecyclerView adapter that shows file messages as rows with a lowercased file name, a type icon
 * and a selection checkbox. It keeps the list reference it was given, so selection flags set by
 * taps here are the same ones the activity later reads to send or delete. setEdit switches the
 * checkboxes on or off and rebinds every row. Tapping a row opens a file preview, which casts the
 * context to Activity, so the adapter must be built with an Activity.
 */
package com.galvenia.moduleimui.view.message.chat.chatfile;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FileIconUtil;
import com.galvenia.moduleimui.utils.FilePreviewUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

  /**
   * While false, every bound row hides its checkbox; selection flags on the messages are kept
   * either way.
   */
  private boolean isEdit = false;

  private Context context;
  private List<ChatMessage> datas;

  public FileAdapter(Context context, List<ChatMessage> datas) {
    this.context = context;
    this.datas = datas;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_encry_file, parent, false);
    ViewHolder holder = new ViewHolder(view);
    AutoUtils.auto(view);
    return holder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final ChatMessage chatMessage = datas.get(position);
    holder.initView(chatMessage);
    // A tap flips the flag on the message itself and repaints only this holder's icon, so no
    // notify call is needed.
    holder.iv_choose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (chatMessage.isSelected()) {
          chatMessage.setSelected(false);
          holder.updateSelected(false);
        } else {
          chatMessage.setSelected(true);
          holder.updateSelected(true);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private View ll_info;
    private ImageView iv_choose;
    private ImageView iv_type;
    private TextView tv_name;
    private ImageView iv_locked;

    public ViewHolder(View itemView) {
      super(itemView);
      init(itemView);
    }

    private void init(View view) {
      ll_info = view.findViewById(R.id.ll_info);
      iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
      iv_type = (ImageView) view.findViewById(R.id.iv_type);
      tv_name = (TextView) view.findViewById(R.id.tv_name);
      iv_locked = (ImageView) view.findViewById(R.id.iv_locked);
    }

    public void initView(final ChatMessage chatMessage) {
      if (chatMessage.isSelected()) {
        iv_choose.setSelected(true);
      } else {
        iv_choose.setSelected(false);
      }
      // The shown name is the text after the last slash, lowercased. For example
      // "/sdcard/Docs/Report.PDF" gives "report.pdf"; a path without a slash gives lastIndex -1
      // and so the whole path. A null file path throws here.
      int lastIndex = chatMessage.getFilePath().lastIndexOf("/");
      String name = chatMessage.getFilePath().substring(lastIndex + 1).toLowerCase();
      tv_name.setText(name);
      iv_locked.setVisibility(View.GONE);
      iv_type.setImageResource(FileIconUtil.getFileIconResId(chatMessage.getFilePath()));
      // The checkbox is visible only in edit mode, and its state is set again from the message so
      // recycled rows match their data.
      if (isEdit) {
        iv_choose.setSelected(chatMessage.isSelected());
        iv_choose.setVisibility(View.VISIBLE);
      } else {
        iv_choose.setVisibility(View.GONE);
      }
      // The preview receives the message content together with the local path.
      ll_info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          FilePreviewUtil
              .openFilePreviewView(new FileBean(chatMessage.getContent(), chatMessage.getFilePath()), (Activity) context);
        }
      });
    }

    public void updateSelected(boolean isSelected) {
      if (isSelected) {
        iv_choose.setSelected(true);
      } else {
        iv_choose.setSelected(false);
      }
    }
  }

  /**
   * Rebinds every row so all checkboxes appear or disappear together.
   */
  public void setEdit(boolean edit) {
    isEdit = edit;
    notifyDataSetChanged();
  }
}
