package com.evratra.aidlBleService;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class ApduMaker {
	static final byte[] HEAD = {(byte) 0xA5, (byte) 0xA5};
	static final byte[] END = {(byte) 0xBE, (byte) 0xEF};
	static final byte[] tempSocketApdu = {(byte) 0xBE, (byte) 0xEF};
	static final byte FIND_DEVICE = 0x01;
	static final byte CONNECT_DEVICE = 0x02;
	static final byte RESET_DEVICE = 0x03;
	static final byte DISCONECT_DEVICE = 0x04;
	static final byte SEND_COMMAND = (byte) 0x05;
	static final int data_MAX_LENGTH = 255;

	private static final char[] mChars = "0123456789ABCDEF".toCharArray(); // 用于byte2HexStr()，用于将byte类型的数据转换为十六进制的字符串。
	
	/**
	 * 生成ApduCode
	 * 格式：包头(2) + 命令(1) + 长度(2) + 数据 + 异或校验(1) + 包尾(2)
	 *
	 * @param order 命令序号
	 * @param data  需要传输的内容
	 * @return 返回用协议大包好的内容；数据超过 data_MAX_LENGTH 字节时返回 null
	 */
	public static byte[] socketSendApdu(Byte order, String data) throws UnsupportedEncodingException {

		byte[] checkValue = new byte[1];
		byte[] orderAndData = new byte[258];
		byte[] apdu = new byte[263];

		byte[] bytesData = data.getBytes();
		if (bytesData.length > data_MAX_LENGTH) return null;

		byte DATA_LENGTH_HIGH = (byte) ((bytesData.length >> 8) & 0xFF);
		byte DATA_LENGTH_LOW = (byte) (bytesData.length & 0xFF);
		byte[] protoclHead = new byte[]{order, DATA_LENGTH_HIGH, DATA_LENGTH_LOW};

		// 把 protocol_head 和 data 合并到 orderAndData 里面
		// 1、int arraycopy(Object src,  int srcPos, Object dest, int destPos, int length);
		// 2、src:源数组；srcPos:源数组要复制的起始位置；dest:目的数组；destPos:目的数组放置的起始位置；length:复制的长度。
		// 3、src and dest 都是Array类型；srcPos and destPos都是int型；length是要复制的数组元素的数目
		System.arraycopy(protoclHead, 0, orderAndData, 0, protoclHead.length);
		System.arraycopy(bytesData, 0, orderAndData, protoclHead.length, bytesData.length);

		checkValue[0] = checkValue(orderAndData);

		// 把 head、protocol、checkValue、end 合并起来组成newData
		System.arraycopy(HEAD, 0, apdu, 0, HEAD.length);
		System.arraycopy(orderAndData, 0, apdu, HEAD.length, protoclHead.length + bytesData.length);
		System.arraycopy(checkValue, 0, apdu, HEAD.length + protoclHead.length + bytesData.length, checkValue.length);
		System.arraycopy(END, 0, apdu, HEAD.length + protoclHead.length + bytesData.length + 1, END.length);

		// 去掉传入的apduCode中多余的00
		byte[] newApduCode = new byte[HEAD.length + protoclHead.length + bytesData.length + checkValue.length + END.length];
		System.arraycopy(apdu, 0, newApduCode, 0, newApduCode.length);

		return newApduCode;
	}

	/**
	 * 剥离协议中的数据——Request
	 * 去头去尾去校验，完事输入byte数组
	 */
	public static byte[] divideSocketApdu(String dataInput) {

		byte[] b2s = new byte[255];
		try {
			b2s = dataInput.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (b2s.length < HEAD.length + 3 + 1 + END.length) return null;
		byte[] protocolHead = new byte[2];
		byte[] protocolEnd = new byte[2];
		byte[] orderAndData = new byte[258];

		// src&dest都是Byte类型 ,要复制的源数组的开始位置为0，目的数组0表示将从src获取的数据保存到飞dest这个地址开始放置
		System.arraycopy(b2s, 0, protocolHead, 0, protocolHead.length);
		System.arraycopy(b2s, dataInput.length() - 2, protocolEnd, 0, protocolEnd.length);

		// 长度字段按无符号字节解析
		int size = b2s[4] & 0xFF;
		int length = ((b2s[3] & 0xFF) << 8) + size;

		if (HEAD[0] != protocolHead[0] || HEAD[1] != protocolHead[1]) {
			return null;
		} else if (END[0] != protocolEnd[0] || END[1] != protocolEnd[1]) {
			return null;
		}
		if (length + 3 > orderAndData.length || HEAD.length + 3 + length >= b2s.length) {
			return null;
		}
		// 异或校验
		System.arraycopy(b2s, HEAD.length, orderAndData, 0, length + 3);
		byte buff = checkValue(orderAndData);
		if (buff != b2s[HEAD.length + 3 + length]) return null;

		return Arrays.copyOfRange(orderAndData, 0, length + 3);
	}

	private static byte checkValue(byte[] bytes) {

		byte result = 0;
		for (int i = 0; i < bytes.length; i++) {
			result ^= bytes[i];
		}
		return result;
	}
	/**
	 * 将hasp格式的信息改成apdu格式
	 * */
	public static String HashMap2ApduString(HashMap<Integer, String> map) {
		if (map == null) return null;
		String dataString = "";
		Set<Map.Entry<Integer, String>> set = map.entrySet();
		for (Map.Entry<Integer, String> item : set
		) {
			Integer key = item.getKey();
			String value = item.getValue();
			dataString += key + value + "@@";
		}
		return dataString;
	}

	/**
	 * 将value为string  <string,string>格式的信息改成String字符串
	 * */
	public static String HashStringMap2ApduString(HashMap<String, String> map) {
		if (map == null) return null;
		String dataString = "";
		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Map.Entry<String, String> item : set
		) {
			String key = item.getKey();
			String value = item.getValue();
			dataString += key + "=" + value + "\u0000";
		}

		return dataString;
	}

	/**
	 * 尚未实现解析，始终返回null
	 */
	public static HashMap<Integer, String> ApduString2HashMap(String inputString) {

		inputString.length();
		inputString.indexOf("@@", 0);

		return null;
	}

	/**
	 * ApduString2ListString  使用Apdu包装的方法已经不适合信息格式的解析
	 * 下面改用这个表格来解析
	 */
	public static List<String> ApduString2ListString(String data) {
		List<String> recivedDeviceList = new ArrayList<String>();
		int startLoc = 0;
		int endLoc = 0;
		while (true) {
			endLoc = data.indexOf("@@", startLoc);
			if (endLoc != -1) {
				recivedDeviceList.add(data.substring(startLoc, endLoc));
				startLoc = endLoc + "@@".length();
			} else {
				break;
			}
		}

		return recivedDeviceList;
	}

	public static List<Integer> getDeviceHandleListFromListString(List<String> list) {
		List<Integer> DeviceHandleList = new ArrayList<Integer>();
		for (String item : list) {
			DeviceHandleList.add(Integer.valueOf(item.substring(0, 4)));
		}
		return DeviceHandleList;
	}

	public static List<String> getDeviceNameListFromListString(List<String> list) {
		List<String> DeviceNameList = new ArrayList<String>();
		for (String item : list) {
			DeviceNameList.add(item.substring(4, item.length()));
		}
		return DeviceNameList;
	}


	/**
	 * Convert the first len bytes of byte[] to hex string.
	 */
	public static String byte2HexStr(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {                    //正常for循环
			sb.append(mChars[(b[i] & 0xFF) >> 4]);      //取出byte的高四位 作为索引得到相应的十六进制标识符
			sb.append(mChars[b[i] & 0x0F]); //取出byte的低四位
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	}

	public static byte[] hexStr2Bytes(String src) {

		int m = 0, n = 0;
		int l = src.length() / 2;
		byte[] ret = new byte[l];
		for (int i = 0; i < l; i++) {
			m = i * 2 + 1;
			n = m + 1;
			ret[i] = (byte) (Integer.decode("0x" + src.substring(i * 2, m) + src.substring(m, n)) & 0xFF);

		}

		return ret;
	}

	/**
	 * 将字节数组切片
	 * 0x30~0x39--'0'~'9';
	 * 0x41~0x46--'A'~'F';
	 * 0x61~0x66--'a'~'f';
	 * 奇数个数：要去除最后一位
	 * 切片转换
	 */
	public static byte[] Str2Bytes(byte[] bs) {
		int len = bs.length / 2;
		byte[] bs2 = new byte[len];
		int a = 0, index = 0;
		while (len-- != 0) {
			//处理多字节
			bs2[index] = (byte) (bs[a] <= 0x39 && bs[a] >= 0x30 ? bs[a] - 0x30 : bs[a] - 'A' + 10);
			bs2[index] *= 16;
			bs2[index] |= 0xf & (bs[++a] <= 0x39 && bs[a] >= 0x30 ? bs[a] - 0x30 : bs[a] - 'A' + 10);
			++index;
			++a;
		}
		return bs2;
	}

	/**
	 * 清空字符数组
	 *
	 * @param bs
	 */
	public static void clearBytes(byte[] bs) {
		int len = bs.length;
		int index = 0;
		while (len-- != 0) {
			bs[index++] = 0;
		}
	}
}
