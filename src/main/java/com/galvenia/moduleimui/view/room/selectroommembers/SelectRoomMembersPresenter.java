/*
 * Loads a room's members from the network service and leaves out the logged-in user and any id in
 * exist_ids. Each remaining member is wrapped in a sort model with spelling fields, the list is
 * sorted, and the view is told to refresh. datas is handed to the adapter and filled in place, so
 * the two share one object, and a rebuild locks on it.
 */
package com.galvenia.moduleimui.view.room.selectroommembers;

import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;

public class SelectRoomMembersPresenter extends BasePresenter{
    private ISelectRoomMembersView iSelectRoomMembersView;
    /**
     * Never reassigned, only cleared and refilled, because the adapter keeps this same reference
     * as its full list.
     */
    private ArrayList<BaseSortModel<MucRoomMember>> datas = new ArrayList<>();
    private BaseComparator<MucRoomMember> mBaseComparator = new BaseComparator<>();
    public SelectRoomMembersPresenter(ISelectRoomMembersView view){
        iSelectRoomMembersView = view;
    }

    /**
     * 获取给定id的群聊成员（不包括自己以及已经存在的），并排序
     */
    public void getRoomMembers(String mucRoomId, ArrayList<String> exist_ids){
        Applog.systemOut("------getRoomMembers---- " +mucRoomId +" "+ exist_ids );
        LibraryNetworkManager.networkService.getRoomInfos(mucRoomId, new DefaultBaseNetworkCallback<MucRoom>() {
            @Override
            public void onResonseSuccess(MucRoom r) {
                synchronized (datas) {
                // Cleared before refilling, so loading again does not duplicate members.
                datas.clear();
                for (final MucRoomMember m : r.getMembers()) {
                    if (!m.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {  // 不显示自己
                        // isInExistIds stays true unless the member's id is in exist_ids, and only
                        // members left true are added.
                        boolean isInExistIds = true;
                        if(exist_ids != null){
                            for (String id : exist_ids){
                                if(id.equals(m.getUserId())){
                                    isInExistIds = false;
                                    break;
                                }
                            }
                        }
                        if(isInExistIds){
                            BaseSortModel<MucRoomMember> baseSortDatas = new BaseSortModel<>();
                            baseSortDatas.setBean(m);
                            setSortCondition(baseSortDatas);
                            datas.add(baseSortDatas);
                        }
                    }
                }
                // Sorted with mBaseComparator over the fields that setSortCondition fills in.
                Collections.sort(datas, mBaseComparator);
                }
                // Called outside the lock. The view then copies the list into the adapter on the
                // UI thread.
                iSelectRoomMembersView.updateAdapter();
            }

            @Override
            public void onResponseError(int errorCode) {

            }
        });
    }

    /**
     * 为listView排序设置相关信息
     */
    private void setSortCondition(BaseSortModel<MucRoomMember> baseSortDatas) {
        //汉字转换成拼音
        String name = baseSortDatas.getBean().getNickName();
        // The whole spelling is built from the nickname. Its first character becomes the section
        // letter, with digits mapped to "#": a spelling starting with "3" is filed under "#".
        String pinyin = CharacterParser.getInstanse().getSellingWithPolyphone(name);
        //截取拼音首字母
        if (!TextUtils.isEmpty(pinyin)) {
            String sortString = Character.toString(pinyin.charAt(0));
            baseSortDatas.setWholeSpell(pinyin);
            //如果是数字则返回#
            if(PingYinUtil.isNumeric(sortString)){
                baseSortDatas.setFirstLetter("#");
            }else {
                baseSortDatas.setFirstLetter(sortString);
            }
            baseSortDatas.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        } else {
            // An empty spelling always files the member under "#", but the simple spelling is
            // still set so search keeps working.
            baseSortDatas.setWholeSpell(pinyin);
            baseSortDatas.setFirstLetter("#");
            baseSortDatas.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }
    }

    public ArrayList<BaseSortModel<MucRoomMember>> getDatas() {
        return datas;
    }
}
