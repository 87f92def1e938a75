/*
 * Models one chat message as a mutable bean that adds sender, receiver, content, media and
 * delivery fields to MBaseMessage. The same object passes through three encodings. toJsonString
 * builds a fastjson string that skips fields marked serialize=false and any timeLen that is not
 * positive. writeToParcel and the Parcel constructor carry a fixed subset of fields between
 * components, and clone produces a copy. The flags syncMySend, mySend and mamMessage are neither
 * serialized nor parceled, so after a parcel round trip they fall back to their defaults.
 */
package com.galvenia.moduleim.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.galvenia.librarycommon.logs.LogFinalUtils;

/**
 * 消息实体类
 *
 */
public class MMessage extends MBaseMessage implements Parcelable, Cloneable {
    //消息发送中
    public static final int MESSAGE_SEND_ING = 0;
    //消息发送成功
    public static final int MESSAGE_SEND_SUCCESS = 1;
    //消息发送失败
    public static final int MESSAGE_SEND_FAILED = 2;
    //消息上传失败
    public static final int MESSAGE_UPLOAD_FAILED = 3;
    //消息上传成功
    public static final int MESSAGE_UPLOAD_SUCCESS = 4;
    //<editor-fold defaultstate="collapsed" desc="xml节点属性">
    private String fromUserId;// from_user_id 消息发送者user_id
    private String toUserKey;// to_user_key 消息接收者组id
    private String toUserId;// 消息接收者userId
    private String fromUserName;// from_user_name 消息发送者名称
    private String content;// [可空]content 是否需要按设置的密钥进行加密
    private String myOwnContent;// [可空]content 我自己发的消息的原始文本,方便即使重新编辑消息,等情况，不入库
    /**
     * Not written to the parcel, so a message rebuilt from a Parcel has a null quote.
     */
    private String quoteMessage;// [可空] 引用消息,不入库
    private int timeLen; // [可空]time_len 语音或者视频的时长s
    private String filePath;// filePath 语音或者视频本地地址
    private String thumburl; // 语音本地地址
    /**
     * Also left out of the parcel, so a rebuilt message loses this path.
     */
    private String thumburlFilePath;//此次的路径只作为缓存字段，不做入库
    private String oFilePath;// "> o_file_path路径
    private boolean isUpload;// 是否已上传(1,上传，0未上传)
    private boolean isEncrypt;// 是否需要加密 (1,已加密，0未加密)
    /**
     * Kept as an int and parceled with writeInt, unlike the boolean flags, which go through
     * writeByte.
     */
    private int isDecrypted;// 消息是否解密 (1,已解密，0未解密) 默认为0 解密之后变为1
    private String objectId;// obect_id[可空]image/voice/location等类型的唯一ID
    private String imageHeight;// [可空]image/voice/location等类型的高度
    private String imageWidth;// [可空]image/voice/location等类型的宽度
    private int fire;// [可空]消息是否阅后即焚（0：否，1：是）
    private String thumbnail;// [可空] 缩略图
    private String toUserName; // 消息接收者名字
    private String roomId; //VoIP id
    private String fileName;
    /**
     * Not parceled, so a message rebuilt from a Parcel starts again at 0 through the field
     * initializer.
     */
    private int retryTimes=0; //发送的次数
    /**
     * Left out of toJsonString output, but syncMessage is still parceled as one byte.
     */
    @JSONField(serialize = false)
    private boolean syncMessage;// 是否是同步消息  //1同步 0不同步
    /**
     * Not parceled either, so the initializer makes it true again after unparceling.
     */
    @JSONField(serialize = false)
    private boolean syncMySend=true;//发送的位置问题
    @JSONField(serialize = false)
    private boolean mySend=true; //是否自己发送的
    //<editor-fold defaultstate="collapsed" desc="不参与消息体生成的属性-(若另有以下类同类的实体,需注意属性是否复用)">
    @JSONField(serialize = false)
    private boolean mamMessage;// 消息类型（true=同步，false=正常）
    //</editor-fold>
    //</editor-fold>

    public MMessage() {
        super();
        retryTimes=0;
        syncMySend=true;
        mySend=true;
    }

    //<editor-fold defaultstate="collapsed" desc="Getter Setter方法">


    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburlFilePath(String thumburlFilePath) {
        this.thumburlFilePath = thumburlFilePath;
    }

    public String getThumburlFilePath() {
        return thumburlFilePath;
    }

    public void setMamMessage(boolean mamMessage) {
        this.mamMessage = mamMessage;
    }

    public boolean isMamMessage() {
        return this.mamMessage;
    }


    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public boolean isMySend() {
        return this.mySend;
    }


    public void setSyncMySend(boolean syncMySend) {
        this.syncMySend = syncMySend;
    }

    public boolean isSyncMySend() {
        return this.syncMySend;
    }


    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserKey() {
        return toUserKey;
    }

    public void setToUserKey(String toUserKey) {
        this.toUserKey = toUserKey;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setQuoteMessage(String quoteMessage){this.quoteMessage=quoteMessage;}

    public String getQuoteMessage(){return this.quoteMessage;}

    public String getMyOwnContent() {
        return myOwnContent;
    }

    public void setMyOwnContent(String myOwnContent) {
        this.myOwnContent = myOwnContent;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {

        this.timeLen = timeLen;
    }

    public boolean getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean validate() {
        // Valid only when the inherited type is non-zero and fromUserId is neither null nor empty:
        // type 0 with any sender gives false, and type 1 with sender "" also gives false.
        return !(type == 0 || TextUtils.isEmpty(fromUserId));
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getFire() {
        return fire;
    }

    public void setFire(int fire) {
        this.fire = fire;
    }

    public int getIsDecrypted() {
        return isDecrypted;
    }

    public void setIsDecrypted(int isDecrypted) {
        this.isDecrypted = isDecrypted;
    }
    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    public String getRoomId(){
        return this.roomId;
    }

    @Override
    public String toString() {
        // Lists every field declared in this class, including the memory-only flags, but none of
        // the inherited ones such as messageId or type.
        return "MMessage{" +
                "fromUserId='" + fromUserId + '\'' +
                ", toUserKey='" + toUserKey + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", content='" + content + '\'' +
                ", myOwnContent='" + myOwnContent + '\'' +
                ", quoteMessage='" + quoteMessage + '\'' +
                ", timeLen=" + timeLen +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", thumburlFilePath='" + thumburlFilePath + '\'' +
                ", oFilePath='" + oFilePath + '\'' +
                ", isUpload=" + isUpload +
                ", isEncrypt=" + isEncrypt +
                ", isDecrypted=" + isDecrypted +
                ", objectId='" + objectId + '\'' +
                ", imageHeight='" + imageHeight + '\'' +
                ", imageWidth='" + imageWidth + '\'' +
                ", fire=" + fire +
                ", thumbnail='" + thumbnail + '\'' +
                ", thumburl='" + thumburl + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", retryTimes=" + retryTimes +
                ", syncMessage=" + syncMessage +
                ", syncMySend=" + syncMySend +
                ", mySend=" + mySend +
                ", mamMessage=" + mamMessage +
                '}';
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSyncMessage() {
        return syncMessage;
    }

    public void setSyncMessage(boolean syncMessage) {
        this.syncMessage = syncMessage;
    }

    public String toJsonString() {
        // fastjson calls the filter for each property with its current value and drops the
        // property when apply returns false; only timeLen is ever rejected here.
        return JSON.toJSONString(this, new PropertyFilter() {
            @Override
            public boolean apply(Object object, String name, Object value) {
                // timeLen is only written when it is positive
                if(name.equals("timeLen")){
                    // The value is unboxed from Integer, so a text message with timeLen 0 has no
                    // timeLen key at all, while a 12-second clip gives "timeLen":12.
                    return (Integer)value>0;
                }
                return true;
            }
        });
    }

    @Override
    public MMessage clone() {
        MMessage o = null;
        try {
            o = (MMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the exception is printed and logged, and the method returns null, so
            // callers must cope with a null copy.
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }

        return o;
    }

    /**
     * Reads the 24 values in exactly the order writeToParcel wrote them. Any insertion, removal or
     * reordering on one side must be mirrored on the other, or every later field is read from the
     * wrong slot. Booleans come back from bytes, where any non-zero byte means true.
     */
    protected MMessage(Parcel in) {
        fromUserId = in.readString();
        toUserKey = in.readString();
        fromUserName = in.readString();
        content = in.readString();
        myOwnContent = in.readString();
        timeLen = in.readInt();
        filePath = in.readString();
        isUpload = in.readByte() != 0;
        isEncrypt = in.readByte() != 0;
        isDecrypted = in.readInt();
        objectId = in.readString();
        imageHeight = in.readString();
        imageWidth = in.readString();
        fire = in.readInt();
        thumbnail = in.readString();
        syncMessage = in.readByte() != 0;
        toUserId = in.readString();
        // From here on the values go into inherited fields.
        messageId = in.readString();
        type = in.readInt();
        timeSend = in.readInt();
        userId = in.readString();
        ibcDomain = in.readString();
        ibcVersion = in.readString();
        roomId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and count must match the Parcel constructor. Ten declared fields are not written,
        // among them toUserName, fileName, oFilePath, thumburl and retryTimes, and they come back
        // as defaults.
        dest.writeString(fromUserId);
        dest.writeString(toUserKey);
        dest.writeString(fromUserName);
        dest.writeString(content);
        dest.writeString(myOwnContent);
        dest.writeInt(timeLen);
        dest.writeString(filePath);
        // Booleans are encoded as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeByte((byte) (isEncrypt ? 1 : 0));
        dest.writeInt(isDecrypted);
        dest.writeString(objectId);
        dest.writeString(imageHeight);
        dest.writeString(imageWidth);
        dest.writeInt(fire);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (syncMessage ? 1 : 0));
        dest.writeString(toUserId);
        dest.writeString(messageId);
        dest.writeInt(type);
        dest.writeInt(timeSend);
        dest.writeString(userId);
        dest.writeString(ibcDomain);
        dest.writeString(ibcVersion);
        dest.writeString(roomId);
    }

    /**
     * Android uses this static creator to rebuild MMessage objects and arrays when unpacking a
     * Parcel; createFromParcel hands off to the protected constructor.
     */
    public static final Parcelable.Creator<MMessage> CREATOR = new Creator<MMessage>() {
        @Override
        public MMessage createFromParcel(Parcel in) {
            return new MMessage(in);
        }

        @Override
        public MMessage[] newArray(int size) {
            return new MMessage[size];
        }
    };
}
