/*
 * Static converters that build new beans field by field between the network, event-bus, IM and
 * database models, with no shared state. The two friend-message converters differ only in their
 * read and mySend flags. Both message converters fill an empty oFilePath from filePath. The list
 * converters apply the single-object converters to each element.
 */
package com.galvenia.moduleim.utils;

import android.text.TextUtils;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.bean.MCompanyGroup;
import com.galvenia.librarynetwork.bean.MCompanyUser;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleim.bean.MFriendMessage;
import com.galvenia.moduleim.bean.MMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * bean 转换
 */

public class BeanConverterUtils {
  /**
   * Builds a friend-message row flagged as read and as sent by the user; messageId becomes
   * packetId.
   */
  public static NewFriendMessage convertToMe(MFriendMessage msg) {
    NewFriendMessage newFriendMessage = new NewFriendMessage();
    newFriendMessage.setContent(msg.getContent());
    newFriendMessage.setIbcdomain(msg.getIbcDomain());
    newFriendMessage.setNickName(msg.getFromUserName());
    newFriendMessage.setTelephone(msg.getTelephone());
    newFriendMessage.setRead(true);
    newFriendMessage.setUserId(msg.getUserId());
    newFriendMessage.setMySend(true);
    newFriendMessage.setPacketId(msg.getMessageId());
    newFriendMessage.setTimeSend(msg.getTimeSend());
    newFriendMessage.setType(msg.getType());
    return newFriendMessage;
  }

  /**
   * Same copy as convertToMe, but with read and mySend both false.
   */
  public static NewFriendMessage convertToOther(MFriendMessage msg) {
    NewFriendMessage newFriendMessage = new NewFriendMessage();
    newFriendMessage.setContent(msg.getContent());
    newFriendMessage.setIbcdomain(msg.getIbcDomain());
    newFriendMessage.setNickName(msg.getFromUserName());
    newFriendMessage.setTelephone(msg.getTelephone());
    newFriendMessage.setRead(false);
    newFriendMessage.setUserId(msg.getUserId());
    newFriendMessage.setMySend(false);
    newFriendMessage.setPacketId(msg.getMessageId());
    newFriendMessage.setTimeSend(msg.getTimeSend());
    newFriendMessage.setType(msg.getType());
    return newFriendMessage;
  }

  /**
   * Copies an MMessage into a ChatMessage, including sender, domain/version, upload and encryption
   * flags; messageId becomes packetId.
   */
  public static ChatMessage convertTo(MMessage msg) {
    ChatMessage chatMessage = new ChatMessage();
    chatMessage.setPacketId(msg.getMessageId());
    chatMessage.setType(msg.getType());
    chatMessage.setTimeSend(msg.getTimeSend());
    chatMessage.setIbcdomain(msg.getIbcDomain());
    chatMessage.setIbcversion(msg.getIbcVersion());
    chatMessage.setFromUserId(msg.getFromUserId());
    chatMessage.setFromUserName(msg.getFromUserName());
    chatMessage.setContent(msg.getContent());
    chatMessage.setQuoteMessage(msg.getQuoteMessage());
    chatMessage.setTimeLen(msg.getTimeLen());
    chatMessage.setFilePath(msg.getFilePath());
    chatMessage.setThumburlFilePath(msg.getThumburlFilePath());
    // Falls back to filePath when oFilePath is empty: oFilePath "" with filePath "/a.jpg" stores
    // "/a.jpg".
    if (!TextUtils.isEmpty(msg.getoFilePath())) {
      chatMessage.setoFilePath(msg.getoFilePath());
    } else {
      chatMessage.setoFilePath(msg.getFilePath());
    }
    chatMessage.setUpload(msg.isUpload());
    chatMessage.setIsEncrypt(msg.getIsEncrypt());
    chatMessage.setObjectId(msg.getObjectId());
    chatMessage.setImageHeight(msg.getImageHeight());
    chatMessage.setImageWidth(msg.getImageWidth());
    chatMessage.setFire(msg.getFire());
    chatMessage.setThumbnail(msg.getThumbnail());
    chatMessage.setThumburl(msg.getThumburl());
    chatMessage.setIsDecrypted(msg.getIsDecrypted());
    return chatMessage;
  }

  /**
   * Reverse conversion that copies content and media fields only; send time, sender,
   * domain/version and upload/encryption flags are not carried over. packetId becomes messageId
   * only when ismsgId is true; otherwise messageId keeps whatever value the new MMessage starts
   * with.
   */
  public static MMessage converTo(ChatMessage msg, boolean ismsgId) {
    MMessage mMessage = new MMessage();
    mMessage.setType(msg.getType());
    mMessage.setFire(msg.getFire());
    mMessage.setContent(msg.getContent());
    mMessage.setQuoteMessage(msg.getQuoteMessage());
    mMessage.setFilePath(msg.getFilePath());
    mMessage.setThumburlFilePath(msg.getThumburlFilePath());
    if (!TextUtils.isEmpty(msg.getoFilePath())) {
      mMessage.setoFilePath(msg.getoFilePath());
    } else {
      mMessage.setoFilePath(msg.getFilePath());
    }
    mMessage.setTimeLen(msg.getTimeLen());
    mMessage.setThumbnail(msg.getThumbnail());
    mMessage.setThumburl(msg.getThumburl());
    mMessage.setImageWidth(msg.getImageWidth());
    mMessage.setImageHeight(msg.getImageHeight());
    mMessage.setObjectId(msg.getObjectId());
    if (ismsgId) {
      mMessage.setMessageId(msg.getPacketId());
    }
    return mMessage;
  }

  /**
   * Maps nickname to nickName and phone to telephone; other User fields stay at their defaults.
   */
  public static User converTo(MUser user) {
    User u = new User();
    u.setUserId(user.getUserId());
    u.setDomain(user.getDomain());
    u.setNickName(user.getNickname());
    u.setTelephone(user.getPhone());
    return u;
  }

  public static CompanyUser converTo(MCompanyUser user) {
    CompanyUser userTemp = new CompanyUser();
    userTemp.setUser(user.getUser());
    userTemp.setName(user.getName());
    userTemp.setTigase_id(user.getTigase_id());
    userTemp.setHidden(user.getHidden());
    userTemp.setBiz_status(user.getBiz_status());
    userTemp.setFriend_status(user.getFriend_status());
    return userTemp;
  }

  public static CompanyGroup converTo(MCompanyGroup group) {
    CompanyGroup temp = new CompanyGroup();
    temp.setName(group.getName());
    temp.setIs_parent(group.getIs_parent());
    temp.setPeople_num(group.getPeople_num());
    temp.setId(group.getId());
    temp.setType(group.getType());
    return temp;
  }

  /**
   * A null list yields a new empty list rather than null; elements are converted in order.
   */
  public static List<CompanyUser> converCompanyUserTo(List<MCompanyUser> mcus) {
    List<CompanyUser> result = new ArrayList<CompanyUser>();
    if (mcus == null) {
      return result;
    }
    for (MCompanyUser mcu : mcus) {
      result.add(converTo(mcu));
    }
    return result;
  }

  /**
   * Same null handling and ordering as converCompanyUserTo.
   */
  public static List<CompanyGroup> converCompanyGroupTo(List<MCompanyGroup> mcgs) {
    List<CompanyGroup> result = new ArrayList<CompanyGroup>();
    if (mcgs == null) {
      return result;
    }
    for (MCompanyGroup mcg : mcgs) {
      result.add(converTo(mcg));
    }
    return result;
  }
}
