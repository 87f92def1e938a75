/*
 * Loads the invite candidate list from the network, turns each entry into a sortable friend model
 * and passes the sorted result to the view. The constructor starts the request immediately. On
 * success, the conversion and the sort run on a pooled background thread, and the result is posted
 * back through a Handler, which replaces the shared list and notifies the view on the Handler's
 * thread. getDatas returns the same list instance that is cleared and refilled, so a caller
 * holding it sees each new load.
 */
package com.galvenia.moduleimui.view.contact.invitecontacts;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.VipInviteUser;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteContactsPresenter extends BasePresenter {

    protected IInviteContactsView iInviteContactsView;

    private List<BaseSortModel<Friend>> datas = new ArrayList<>();
    private BaseComparator<Friend> mBaseComparator = new BaseComparator<Friend>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the presenter; that thread must have one.
     */
    private Handler handler = new Handler();

    public InviteContactsPresenter(IInviteContactsView iInviteContactsView) {
        this.iInviteContactsView = iInviteContactsView;
        getDatasFromServer();
    }

    public List<BaseSortModel<Friend>> getDatas() {
        return datas;
    }

    private void getDatasFromServer(){
        LibraryNetworkManager.networkService.getVipInviteList(new DefaultBaseNetworkCallback<List<VipInviteUser>>(){

            @Override
            public void onResonseSuccess(final List<VipInviteUser> data) {
                // A null list is ignored and onResponseError does nothing, so in both cases the
                // previous data and view stay as they were.
                if(data!=null) {
                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<BaseSortModel<Friend>> tempDatas = new ArrayList<>();
                            //看当前是否已是好友
                            for (VipInviteUser user
                                    : data) {
                                // Known friends are taken from the local database by id and
                                // domain. Unknown users get a new Friend built from the invite
                                // entry, with the user field used when the nickname is null and
                                // the status set to 3.
                                Friend friend = FriendDao.getInstance().getFriend(user.getTigase_id(),user.getDomain());
                                if(friend==null){
                                    friend  = new Friend();
                                    friend.setUserId(user.getTigase_id());
                                    friend.setToTelephone(user.getUser());
                                    if(user.getNickname()==null){
                                        friend.setNickName(user.getUser());
                                    }else {
                                        friend.setNickName(user.getNickname());
                                    }
                                    friend.setDomain(user.getDomain());
                                    friend.setDomainVersion(user.getVersion());
                                    friend.setStatus(3);
                                }
                                BaseSortModel<Friend> baseSortModel = new BaseSortModel<Friend>();
                                baseSortModel.setBean(friend);
                                setSortCondition(baseSortModel);
                                tempDatas.add(baseSortModel);
                            }
                            // The sort runs off the posting thread on a temporary list, so the
                            // shared list is touched only inside the posted runnable.
                            Collections.sort(tempDatas, mBaseComparator);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing and refilling in place keeps the list reference
                                    // held by getDatas callers valid.
                                    datas.clear();
                                    datas.addAll(tempDatas);
                                    iInviteContactsView.updateAdapterAndDatas();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onResponseError(int errorCode) {
            }
        });
    }


    private void setSortCondition(BaseSortModel<Friend> sortModel){
        Friend data = sortModel.getBean();
        // A model with no bean keeps its default spelling and letter fields.
        if(data == null){
            return;
        }
        String name = data.getShowName();
        String wholeSpell = CharacterParser.getInstanse().getSellingWithPolyphone(name);
        // An empty spelling, or one whose first character PingYinUtil reports as numeric, is
        // grouped under '#', so a spelling that begins with 7 goes under '#'; otherwise the first
        // character of the spelling becomes the group letter.
        if(!TextUtils.isEmpty(wholeSpell)){
            String firstLetter = Character.toString(wholeSpell.charAt(0));
            sortModel.setWholeSpell(wholeSpell);
            if(PingYinUtil.isNumeric(firstLetter)){
                sortModel.setFirstLetter("#");
            }else{
                sortModel.setFirstLetter(firstLetter);
            }
            sortModel.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }else{
            sortModel.setWholeSpell(wholeSpell);
            sortModel.setFirstLetter("#");
            sortModel.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }
    }


    public void deleteFriends() {

    }
}
