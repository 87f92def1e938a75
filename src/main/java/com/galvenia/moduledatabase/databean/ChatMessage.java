/*
 * Maps one stored message with ORMLite and lets it be passed between Android components as a
 * Parcelable. Writing to and reading from a Parcel covers every field, the view-state ones too,
 * and both sides use the same fixed order, so any field that is added has to go into both at the
 * same position. isMySend is a stored column, but setFromUserId recomputes it each time it runs,
 * and isMeMsg compares the sender with the signed-in user again. Several columns have only a
 * getter or only a setter; their other side is filled in only when ORMLite loads a row or a parcel
 * is read.
 */
package com.galvenia.moduledatabase.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.dao.ChatMessageDaoImpl;

/**
 * One stored chat, room or SMS message. Each conversation has its own table (see ChatMessageDao),
 * created with SQLiteRawUtil.getCreateChatMessageTableSql, whose columns are the fields marked
 * with DatabaseField here. The other fields only carry view state.
 */
@DatabaseTable(daoClass = ChatMessageDaoImpl.class)
public class ChatMessage implements Parcelable {

    /**
     * The database assigns this on insert, so a new message keeps 0 until it is stored; the value
     * is carried through a parcel.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField
    private String packetId;
    @DatabaseField
    private int type;
    @DatabaseField
    private int timeSend;
    @DatabaseField
    private int timeReceive;
    @DatabaseField
    private String content;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String oFilePath;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String thumburl;
    @DatabaseField
    private String thumburlFilePath;
    @DatabaseField
    private int timeLen;
    @DatabaseField
    private int fire;
    @DatabaseField
    private int needfire;
    @DatabaseField
    private int myneedfire;
    @DatabaseField
    private int isSend;
    @DatabaseField
    private int messageState;
    @DatabaseField
    private int isDecrypted;
    /**
     * Stored as a boolean column; getIsupload reports it as 1 or 0.
     */
    @DatabaseField
    private boolean isUpload;
    @DatabaseField
    private boolean isRead;
    /**
     * An int column, unlike isUpload; the class gives it no range.
     */
    @DatabaseField
    private int isDownload;
    /**
     * There is no getter or setter; the value comes only from a loaded row or a parcel, and it
     * shows up in toString.
     */
    @DatabaseField
    private int isDelete;
    /**
     * Stored, but overwritten by every setFromUserId call, so the order of the setter calls
     * decides its final value.
     */
    @DatabaseField
    private boolean isMySend;
    @DatabaseField
    private boolean isSyncMessage;
    @DatabaseField
    private boolean isEncrypt;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    /**
     * There is a getter and no setter; the value is set only by ORMLite or a parcel.
     */
    @DatabaseField
    private String fromUserKey;
    /**
     * There is a setter and no getter; the value is read back only through the database or a
     * parcel.
     */
    @DatabaseField
    private String toUserKey;
    @DatabaseField
    private String ibcdomain;
    @DatabaseField
    private String ibcversion;
    @DatabaseField
    private String objectId;
    @DatabaseField
    private String imageWidth;
    @DatabaseField
    private String imageHeight;
    @DatabaseField
    private String quoteMessage;
    @DatabaseField
    private String revokedContent;
    /**
     * The fields from here on have no DatabaseField, so they are never stored, but the parcel
     * carries them, so they survive being passed between screens.
     */
    private boolean isSelected;
    private int isOnDownloading;
    private long currentProgress;
    private long maxProgress;
    /**
     * There is only a setter; the value still travels through the parcel.
     */
    private int card_status;

    /**
     * ORMLite needs a no-argument constructor to build an object for each row it loads.
     */
    public ChatMessage() {
    }

    public int get_id() {
        return _id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public int getTimeReceive() {
        return timeReceive;
    }

    public void setTimeReceive(int timeReceive) {
        this.timeReceive = timeReceive;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getoFilePath() {
        return oFilePath;
    }

    public void setoFilePath(String oFilePath) {
        this.oFilePath = oFilePath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getThumburlFilePath() {
        return thumburlFilePath;
    }

    public void setThumburlFilePath(String thumburlFilePath) {
        this.thumburlFilePath = thumburlFilePath;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public int getFire() {
        return fire;
    }

    public void setFire(int fire) {
        this.fire = fire;
    }

    public int getNeedfire() {
        return needfire;
    }

    public void setNeedfire(int needfire) {
        this.needfire = needfire;
    }

    public int getMyneedfire() {
        return myneedfire;
    }

    public void setMyneedfire(int myneedfire) {
        this.myneedfire = myneedfire;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public int getIsDecrypted() {
        return isDecrypted;
    }

    public void setIsDecrypted(int isDecrypted) {
        this.isDecrypted = isDecrypted;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isMySend() {
        return isMySend;
    }

    public void setMySend(boolean isMySend) {
        this.isMySend = isMySend;
    }

    public boolean isSyncMessage() {
        return isSyncMessage;
    }

    public void setSyncMessage(boolean isSyncMessage) {
        this.isSyncMessage = isSyncMessage;
    }

    /**
     * There is no getter, so the flag is visible only in the stored column or a parcel.
     */
    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    /**
     * A message from the signed-in user is one this user sent (as a message built for sending is);
     * callers that store such a message as received set the flag again afterwards.
     */
    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
        // For example, with signed-in userId "u1", setFromUserId("u1") sets isMySend to true, and
        // setFromUserId("u2") sets it to false even after an earlier setMySend(true). A null id or
        // a missing user config also gives false.
        isMySend = fromUserId != null && ModuleDatabaseManager.databaseUserConfig != null
                && fromUserId.equals(ModuleDatabaseManager.databaseUserConfig.userId);
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserKey() {
        return fromUserKey;
    }

    public void setToUserKey(String toUserKey) {
        this.toUserKey = toUserKey;
    }

    public String getIbcdomain() {
        return ibcdomain;
    }

    public void setIbcdomain(String ibcdomain) {
        this.ibcdomain = ibcdomain;
    }

    /**
     * There is only a setter; the value is kept for the column and the parcel.
     */
    public void setIbcversion(String ibcversion) {
        this.ibcversion = ibcversion;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getQuoteMessage() {
        return quoteMessage;
    }

    public void setQuoteMessage(String quoteMessage) {
        this.quoteMessage = quoteMessage;
    }

    public String getRevokedContent() {
        return revokedContent;
    }

    public void setRevokedContent(String revokedContent) {
        this.revokedContent = revokedContent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getIsOnDownloading() {
        return isOnDownloading;
    }

    public void setIsOnDownloading(int isOnDownloading) {
        this.isOnDownloading = isOnDownloading;
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    /**
     * The upload flag as 0 or 1.
     */
    public int getIsupload() {
        // For example, isUpload true gives 1 and false gives 0.
        return isUpload ? 1 : 0;
    }

    /**
     * True for a message this user sent, or one whose sender is the signed-in user.
     */
    public boolean isMeMsg() {
        // A stored isMySend is enough on its own; without it, the sender is compared with the
        // signed-in user, and a null sender or a missing config gives false.
        if (isMySend) {
            return true;
        }
        return fromUserId != null && ModuleDatabaseManager.databaseUserConfig != null
                && fromUserId.equals(ModuleDatabaseManager.databaseUserConfig.userId);
    }

    /**
     * Call records (type 1001) are stored as read and never count as unread.
     */
    public boolean isCallMsgShouldSetRead() {
        // Only type 1001 counts; every other type returns false.
        return type == 1001;
    }

    protected ChatMessage(Parcel in) {
        // Reads happen in exactly the order writeToParcel writes; reading one field out of place
        // would shift every later value into the wrong field.
        _id = in.readInt();
        packetId = in.readString();
        type = in.readInt();
        timeSend = in.readInt();
        timeReceive = in.readInt();
        content = in.readString();
        filePath = in.readString();
        oFilePath = in.readString();
        thumbnail = in.readString();
        thumburl = in.readString();
        thumburlFilePath = in.readString();
        timeLen = in.readInt();
        fire = in.readInt();
        needfire = in.readInt();
        myneedfire = in.readInt();
        isSend = in.readInt();
        messageState = in.readInt();
        isDecrypted = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads as true.
        isUpload = in.readByte() != 0;
        isRead = in.readByte() != 0;
        isDownload = in.readInt();
        isDelete = in.readInt();
        isMySend = in.readByte() != 0;
        isSyncMessage = in.readByte() != 0;
        isEncrypt = in.readByte() != 0;
        fromUserId = in.readString();
        fromUserName = in.readString();
        fromUserKey = in.readString();
        toUserKey = in.readString();
        ibcdomain = in.readString();
        ibcversion = in.readString();
        objectId = in.readString();
        imageWidth = in.readString();
        imageHeight = in.readString();
        quoteMessage = in.readString();
        revokedContent = in.readString();
        isSelected = in.readByte() != 0;
        isOnDownloading = in.readInt();
        // The progress values are written as longs and must be read as longs, so that the
        // following int lands in the right place.
        currentProgress = in.readLong();
        maxProgress = in.readLong();
        card_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor expects; change both together.
        dest.writeInt(_id);
        dest.writeString(packetId);
        dest.writeInt(type);
        dest.writeInt(timeSend);
        dest.writeInt(timeReceive);
        dest.writeString(content);
        dest.writeString(filePath);
        dest.writeString(oFilePath);
        dest.writeString(thumbnail);
        dest.writeString(thumburl);
        dest.writeString(thumburlFilePath);
        dest.writeInt(timeLen);
        dest.writeInt(fire);
        dest.writeInt(needfire);
        dest.writeInt(myneedfire);
        dest.writeInt(isSend);
        dest.writeInt(messageState);
        dest.writeInt(isDecrypted);
        // true is written as 1 and false as 0, which the constructor reads back with != 0.
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeInt(isDownload);
        dest.writeInt(isDelete);
        dest.writeByte((byte) (isMySend ? 1 : 0));
        dest.writeByte((byte) (isSyncMessage ? 1 : 0));
        dest.writeByte((byte) (isEncrypt ? 1 : 0));
        dest.writeString(fromUserId);
        dest.writeString(fromUserName);
        dest.writeString(fromUserKey);
        dest.writeString(toUserKey);
        dest.writeString(ibcdomain);
        dest.writeString(ibcversion);
        dest.writeString(objectId);
        dest.writeString(imageWidth);
        dest.writeString(imageHeight);
        dest.writeString(quoteMessage);
        dest.writeString(revokedContent);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(isOnDownloading);
        dest.writeLong(currentProgress);
        dest.writeLong(maxProgress);
        dest.writeInt(card_status);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a ChatMessage from a
     * Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // The new array holds only nulls; Android fills it when it reads arrays of messages.
            return new ChatMessage[size];
        }
    };

    @Override
    public String toString() {
        // Only a few fields are printed; content, file paths and keys are left out.
        return "ChatMessage{" +
                "_id=" + _id +
                ", packetId='" + packetId + '\'' +
                ", type=" + type +
                ", timeSend=" + timeSend +
                ", fromUserId='" + fromUserId + '\'' +
                ", isDelete=" + isDelete +
                '}';
    }
}
