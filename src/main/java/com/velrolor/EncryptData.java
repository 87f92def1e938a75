package com.velrolor;

/**
 * Process-wide facade over the shared SecurityEngine for in-memory data. Every method forwards its
 * arguments unchanged and in the same order. No lengths are compared with array sizes here, and
 * nothing is copied or caught, so buffer rules and SecurityEngineException come straight from the
 * engine.
 */
public class EncryptData {

    /**
     * Volatile so that a thread that skips the lock in getInstance reads an instance another
     * thread has already published.
     */
    private volatile static EncryptData encryptData; //单例
    /**
     * Shared by every method of this class. It is assigned only inside the lock in getInstance, by
     * the first caller.
     */
    private static SecurityEngine mSecurityEngine;

    /**
     * Double-checked locking. The unlocked check keeps later calls lock-free. The check under the
     * lock stops two threads that both saw null from each building an instance. A
     * SecurityEngineException from SecurityEngine.getInstance reaches the caller.
     */
    public static EncryptData getInstance() throws SecurityEngineException {
        if (encryptData == null){
            synchronized (EncryptData.class){
                if (encryptData == null){
                    mSecurityEngine = SecurityEngine.getInstance();
                    encryptData = new EncryptData();
                }
            }
        }
        return encryptData;
    }

    /*
     * 【功能描述】获取多个字节的随机数
     *
     * 【参数说明】
     *     buf			[输出]生成的随机数的值
     *     len			[输入]需要生成的随机数的个数（目前为4的倍数）
     */
    public void smRand(byte[] buf, int len) throws SecurityEngineException{
        // The method is void, so the random bytes can only come back through buf. The caller
        // allocates buf before the call.
        mSecurityEngine.SMRand(buf, len);
    }

    /*
     * 【功能描述】获取被摘要数据的摘要值
     *
     * 【参数说明】
     *     pcDataIn		[输入]待进行摘要运算的明文
     *     ulDataInLen	[输入]待进行摘要运算的明文的长度
     */
    public byte[] genHashData(byte[] dataIn, int dataInLen) throws SecurityEngineException {
        // The digest is the return value. dataInLen travels beside the array and is not compared
        // with dataIn.length here.
        return mSecurityEngine.GenHashData(dataIn, dataInLen);
    }

    /**
     * [设置]使用固定口令进行加解密。已弃用。
     */
    @Deprecated
    public byte[] smCryptFpeEncrypt(byte[] dataIn, int dataInLen, byte[] tweak, int tweakLen, byte[] key, int keyLen, int radix, int mode) throws SecurityEngineException {
        return mSecurityEngine.SMCryptFpeEncrypt(dataIn, dataInLen, tweak, tweakLen, key, keyLen, radix, mode);
    }

    /*
     * 【功能描述】[使用]使用固定口令进行加解密
     *
     * 【参数说明】
     *     pDataIn			[输入]待进行加解密运算的数据
     *     ulDataInLen		[输入]待进行加解密运算的数据的长度
     *     pTweak			[输入]调整值它是一个打包为匹配输入长度的字节向量
     *     ulTweakLen		[输入]调整值的长度
     *     pKey				[输入]加解密密钥
     *     ulKeyLen			[输入]加解密密钥长度
     *     ulRadix			[输入]取值： ２（输入为二进制）、１０（输入为数字字符串，每个字节为一个十进制数字）。应用时使用１０。
     *     bEncryptFlag 	[输入]加密标志(1：加密 0：解密)
     */
    public byte[] cryptFpeEncrypt(byte[] dataIn, int dataInLen, byte[] tweak, int tweakLen, byte[] key, int keyLen, int radix, int mode) throws SecurityEngineException {
        return mSecurityEngine.CryptFpeEncrypt(dataIn, dataInLen, tweak, tweakLen, key, keyLen, radix, mode);
    }

    /**
     * 【设置】使用固定口令进行加解密。已弃用。
     */
    @Deprecated
    public byte[] smCryptFpeDecrypt(byte[] dataIn, int dataInLen, byte[] tweak, int tweakLen, byte[] key, int keyLen, int radix, int mode) throws SecurityEngineException {
        return mSecurityEngine.SMCryptFpeEncrypt(dataIn, dataInLen, tweak, tweakLen, key, keyLen, radix, mode);
    }

    /*
     * 【功能描述】[使用]使用固定口令进行加解密
     *
     * 【参数说明】
     *     pDataIn			[输入]待进行加解密运算的数据
     *     ulDataInLen		[输入]待进行加解密运算的数据的长度
     *     pTweak			[输入]调整值它是一个打包为匹配输入长度的字节向量
     *     ulTweakLen		[输入]调整值的长度
     *     pKey				[输入]加解密密钥
     *     ulKeyLen			[输入]加解密密钥长度
     *     ulRadix			[输入]取值： ２（输入为二进制）、１０（输入为数字字符串，每个字节为一个十进制数字）。应用时使用１０。
     *     bEncryptFlag 	[输入]加密标志(1：加密 0：解密)
     */
    public byte[] cryptFpeDecrypt(byte[] dataIn, int dataInLen, byte[] tweak, int tweakLen, byte[] key, int keyLen, int radix, int mode) throws SecurityEngineException {
        return mSecurityEngine.CryptFpeEncrypt(dataIn, dataInLen, tweak, tweakLen, key, keyLen, radix, mode);
    }

    /*
     * 【功能描述】[使用]P7 SM9格式数字信封功能
     * 【参数说明】
     * 	certFile	[输入]加密证书名称
     * 	dataIn	[输入]待加密数据
     * 	datalen	[输入]待加密数据长度
     * 	encData   [输出]加密后的数据
     * 	encLen	[输入输出]输入值为pbOut缓冲区的最大长度，作为输出结束时表示pbOut中实际有效数据的长度
     */
    public void sm9P7DataEncrypt(String mSignData, byte[] dataIn, int datalen, byte[] encData, int[] encLen) throws SecurityEngineException {
        // encLen is a one-element array because Java has no out-parameters. encLen[0] goes in as
        // the capacity of encData and comes back as the number of bytes written. Read encData only
        // up to that length. The other int[] lengths in this class follow the same convention.
        mSecurityEngine.SM9P7DataEncrypt(mSignData, dataIn, datalen, encData, encLen);
    }

    /**
     * [设置]数字信封加密接口。已弃用。
     */
    @Deprecated
    public void encryptP7Data(String certFile, byte[] dataIn, int datalen, byte[] encData, int[] encLen) throws SecurityEngineException {
        // Same in/out length convention as sm9P7DataEncrypt, with a certificate path as the first
        // argument.
        mSecurityEngine.EncryptP7Data(certFile, dataIn, datalen, encData, encLen);
    }

    /*
     * 【功能描述】[使用]P7 SM9格式解密数字信封接口
     * 【参数说明】
     * 	pbIn	[输入]用于解密的数据
     * 	pbInlen	[输入]用于解密的数据的长度
     * 	pbOut	[输出]输出解密明文
     * 	ulOut	[输入输出]输入时是pbOut缓冲区的最大长度，作为输出结束时是pbOut中实际有效数据的长度
     */
    public void sm9P7DataDecrypt(byte[] pbIn, int pbInlen, byte[] pbOut, int[] ulOut) throws SecurityEngineException {
        // ulOut[0] is the capacity of pbOut on entry and the plaintext length on return.
        mSecurityEngine.SM9P7DataDecrypt(pbIn, pbInlen, pbOut, ulOut);
    }

    /**
     * [设置]数字信封解密接口。已弃用。
     */
    @Deprecated
    public void decryptP7Data(byte[] pbIn, int pbInlen, byte[] pbOut, int[] ulOut) throws SecurityEngineException {
        // Same argument shape as sm9P7DataDecrypt.
        mSecurityEngine.DecryptP7Data(pbIn, pbInlen, pbOut, ulOut);
    }

    /*
     * 【功能描述】[使用]加密各种导出密钥数据（国密规范）
     *
     * 【参数说明】
     *     pwszCertFile		[输入]接收方证书的路径名称
     *     pucDataIn 		[输入]待加密的数据
     *     uiDataLen 		[输入]待加密数据的长度
     *     pucDataOut 		[输出]用公钥加密后的密文
     *     puiDataOutLen 	[输入输出]输入时每次是对文件数据的加密，是要加密的文件数据的长度，作为输出结束时表示pucDataOut中实际有效数据的长度
     *
     *
     * 【算法说明】
     *	1.	输入：接收方证书、接收方的EncryptCert公钥证书、DEK数据
     *	2.	输出：格式化后的数据封包
     *	3.	对DEK数据摘要 H = HASH（DEK）
     *	4.	证书原文采用BASE64编码
     *	5.	对证书以及算法表示OID S = SGD_SM2_3
     *	6.	对以下数据按ASN.1的格式打包
     *		U：发送方证书（签名证书）的SubjectDN
     *		H：数据HASH值
     *		AlgorithmID:入口参数字段
     *		V：发送方证书（签名证书）
     *		S：对发送方证书（签名证书）以及算法OID采用SM2_3算法签名，
     *	7.	用HASH（DEK）用入口AlgorithmID中对字段的算法做对称加密（目前版本对称加密算法为SM4）Enveloped(DEK)
     *	8.	用接收方证书（EncryptCert）加密CEK
     *	9.	对以下数据按ASN.1的格式打包
     *		T：接收方证书（加密证书）的SubjectDN
     *		AlgorithmID:SM2_3（0x04）
     *		CSP:(00/01/0E)
     *		CEK:GEnveloped(DEK)
     *	10.	最后加密数据为
     *		Encrypted Data=R10||(9)||{8}||{7}
     *
     * 【格式说明】
     * 11.	最终密钥格式
     *	Data Encrypte：
     *		R10||R9||{R8}||{R7}
     *	　　R10=TAG(U0H0)
     *　　　U0=HASH(U0)||0x02
     *		H0：为对DEK做hash，例如04 00 … 20 02 …
     *		R9=ASN(　)
     *		证书摘要的证书原文：01 02 … 30 30
     *　　　　S ： 01 03 … 81
     *　　　　Algorithm ID：01 04 … 81
     *		　R8= Abstract string
     *	　　R7 = Abstract string
     *
     *　　　　　C=R8
     *　　　　R7=TAG(R10+T)
     *　　　　R10=TAG(SGD_SM2_3)
     *　　　　　R9=ASN(　)
     *　　　　R8=
     *　　　　T=HASH(T)||0x02 &nbsp;&nbsp;&nbsp;&nbsp;#证书sn为信封中接收证书主体的唯一标识。建议根据subject获取sn，即通过subject证书信息构建证书路径，然后验证该证书链，通过获取证书链中根证书的sn值作为接收方信封sn接收方证书Sn。 例如： 04 00 ... 20 02 ...
     * </p>
     */
    public void cryptExportData(String pwszCertFile, byte[] pucDataIn, int uiDataLen, byte[] pucDataOut, int[] puiDataOutLen) throws SecurityEngineException {
        // The envelope layout described above is produced by the engine. This method only passes
        // the certificate path, the data and the in/out length through.
        mSecurityEngine.CryptExportData(pwszCertFile, pucDataIn, uiDataLen, pucDataOut, puiDataOutLen);
    }

    /*
     * 【功能描述】[使用]会话加密（国密规范）
     *
     * 【参数说明】
     *     pwszCertFile1	[输入]接收方证书的路径名称
     *     pwszCertFile2	[输入]接收方证书的路径名称
     *     pucDataIn 		[输入]待加密的数据
     *     uiDataInLen 		[输入]待加密数据的长度
     *     pucDataOut 		[输出]用公钥加密后的密文
     *     puiDataOutLen 	[输入输出]输入时每次是对文件数据的加密，是要加密的文件数据的长度，作为输出结束时表示pucDataOut中实际有效数据的长度
     *
     */
    public void cryptExportDataEx(String pwszCertFile1, String pwszCertFile2, byte[] pucDataIn, int uiDataInLen, byte[] pucDataOut, int[] puiDataOutLen) throws SecurityEngineException {
        // Both certificate paths go to the engine in the given order. They are not opened or
        // checked here.
        mSecurityEngine.CryptExportDataEx(pwszCertFile1, pwszCertFile2, pucDataIn, uiDataInLen, pucDataOut, puiDataOutLen);
    }


    /*
     * 【功能描述】[使用]解密各种导出密钥数据（国密规范）
     *
     * 【参数说明】
     *     pucDataIn	[输入]待解密数据
     *     uiDataLen 	[输入]待解密数据长度
     *     pucDataOut 	[输出]解密后的明文
     *     puiDataOutLen[输入输出]输入时是pucDataOut缓冲区的最大长度，作为输出结束时是pucDataOut中实际有效数据的长度
     *
     *  【算法说明】
     *	1.	输入证书以及接受方签名证书（如果数据是由多个接受方证书加密的，需要提供相对应的签名证书，下同）
     *	2.	如果输入为P7信封数据
     *	3.	则
     *	4.	从TLV值中获取到RecipientInfo,EncryptedContentInfo，ContentEncryption
     *		Algorithm和encryptKey结构。
     *	5.	开启行数据交换控制，判断接受者证书在证书链的验证。
     *	6.	获取信封内与接受方证书Sn一致的RecipientInfo
     * 7.	判断信封版本号RecipientInfo/Version是否为3，如果不是，则终止执行，否则继续下面的步骤。
     * 8.	获取RecipientInfo/EncryptedKey中的EnvelopedData。
     * 9.	判断签名证书是否为SM2证书，获取签名证书私钥加密证书，用该私钥解密EnvelopedData值。
     * 10.	判断8）的返回值的正确性，如不正确，则终止执行该程序。
     * 11.	获取EnvelopedContent/EncryptedData/ContentEncryptionAlgorithm和EnvelopedContent/EncryptedData/EncryptedContent，再对EncryptedContent采用
     * ContentEncryptionAlgorithm找到的算法，密钥为10)返回值，解密，得到解密结果。
     * </p>
     */
    public void cryptImportData(byte[] pucDataIn, int uiDataLen, byte[] pucDataOut, int[] puiDataOutLen) throws SecurityEngineException {
        // Only the data and the in/out length are passed; there is no certificate argument.
        mSecurityEngine.CryptImportData(pucDataIn, uiDataLen, pucDataOut, puiDataOutLen);
    }

    /*
     * 【功能描述】[使用]解密各种导出密钥数据（国密规范）
     *
     * 【参数说明】
     *     pSignCertFile [输入]签名证书，用于判断接收方的时候需要
     *     pucDataIn	[输入]待解密数据
     *     uiDataLen 	[输入]待解密数据长度
     *     pucDataOut 	[输出]解密后的明文
     *     puiDataOutLen[输入输出]输入时是pucDataOut缓冲区的最大长度，作为输出结束时是pucDataOut中实际有效数据的长度
     *
     *  【算法说明】
     *	1.	输入证书以及接受方签名证书（如果数据是由多个接受方证书加密的，需要提供相对应的签名证书，下同）
     *	2.	如果输入为P7信封数据
     *	3.	则
     *	4.	从TLV值中获取到RecipientInfo,EncryptedContentInfo，ContentEncryption
     *		Algorithm和encryptKey结构。
     *	5.	开启行数据交换控制，判断接受者证书在证书链的验证。
     *	6.	获取信封内与接受方证书Sn一致的RecipientInfo
     * 7.	判断信封版本号RecipientInfo/Version是否为3，如果不是，则终止执行，否则继续下面的步骤。
     * 8.	获取RecipientInfo/EncryptedKey中的EnvelopedData。
     * 9.	判断签名证书是否为SM2证书，获取签名证书私钥加密证书，用该私钥解密EnvelopedData值。
     * 10.	判断8）的返回值的正确性，如不正确，则终止执行该程序。
     * 11.	获取EnvelopedContent/EncryptedData/ContentEncryptionAlgorithm和EnvelopedContent/EncryptedData/EncryptedContent，再对EncryptedContent采用
     * ContentEncryptionAlgorithm找到的算法，密钥为10)返回值，解密，得到解密结果。
     * </p>
     */
    public void cryptImportDataEx(String sign_cert,byte[] pucDataIn, int uiDataLen, byte[] pucDataOut, int[] puiDataOutLen) throws SecurityEngineException {
        // sign_cert is forwarded as the first argument, ahead of the data.
        mSecurityEngine.CryptImportDataEx(sign_cert,pucDataIn, uiDataLen, pucDataOut, puiDataOutLen);
    }

    /**
     * @param pwszCertFile1 签名证书
     * @param DEKhashAlg    对DEK的HASH算法：01：MD5，02：SHA1，03：MSA1，04：SM3，05：SHA256
     * @param pwszCertFile  加密证书
     * @param pucDataIn     明文（待加密的数据）
     * @param uiDataLen     明文数据长度
     * @param pucDataOut    密文
     * @param puiDataOutLen 加密数据的长度
     *
     * @throws SecurityEngineException
     * 【功能描述】[使用] 使用加密证书中的加密密钥加密各种导出密钥数据（国密规范）
     * 【参数说明】
     * pwszCertFile1	[输入]签名证书的路径名称
     * DEKhashAlg		[输入]对DEK的HASH算法：01：MD5，02：SHA1，03：MSA1，04：SM3，05：SHA256
     * pwszCertFile		[输入]加密证书的路径名称
     * pucDataIn 		[输入]待加密的数据
     * uiDataInLen 		[输入]待加密数据的长度
     * pucDataOut 		[输出]用公钥加密后的密文
     * puiDataOutLen 	[输入输出]输入时是每次是对数据的加密，是要加密的数据长度，作为输出结束时表示pucDataOut中实际有效数据的长度
     */
    public void CryptExportDataEx3(String pwszCertFile1, int DEKhashAlg, String pwszCertFile, byte[] pucDataIn, int uiDataLen, byte[] pucDataOut, int[] puiDataOutLen) throws SecurityEngineException {
        // DEKhashAlg goes through as the raw code from the list above, for example 4 for SM3.
        // There is no mapping or range check here.
        mSecurityEngine.CryptExportDataEx3(pwszCertFile1, DEKhashAlg, pwszCertFile, pucDataIn, uiDataLen, pucDataOut, puiDataOutLen);
    }


    /*
     * 【功能描述】[使用]对数据进行杂凑、签名（国密规范）
     *
     * 【参数说明】
     *     pDataIn		[输入]要做签名的数据
     *     ulDataInLen	[输入]要做签名的数据的长度
     *     uiSGD_SGN	[输入]算法标识
     *     SignData		[输出]签名结果
     *     SignDataLen	[输入输出]输入使用证书，作为输出结束时pbOut中实际有效数据的长度
     *
     * 【特别声明】
     *		如果是对原始数据做签名，uiSGD_SGN的取值参考：
     *			SGD_SM3_SM2（SM3摘要、用SM2算法签名）
     *			SGD_SHA1_RSA（SHA-1摘要、用RSA算法签名）
     *			SGD_SHA256_RSA（SHA-256摘要， 用RSA算法签名）
     *			SGD_SHA256_DSA（SHA-256摘要，用DSA算法签名）
     *			SGD_SHA256_ECDSA（SHA-256摘要，用ECDSA算法签名）
     *			SGD_SHA256_SM2（SHA-256摘要，用SM2算法签名）
     *
     *			目前系统还不支持：SGD_SHA384_SM2，SGD_SHA512_SM2
     *			选哪种算法：SM3更安全
     *		如果是对摘要做签名，uiSGD_SGN的取值参考：
     *			SGD_SM3_SM2（SM3摘要算法、用SM2算法签名）
     *			SGD_SHA1_RSA（SHA-1摘要算法、用RSA算法签名）
     *			SGD_SHA256_RSA（SHA-256摘要算法、用RSA算法签名）
     *			选哪种：看数据结构中明确用了什么签名算法
     *
     * 【算法说明】
     *	输入证书以及接受方签名证书（如果数据是由多个接受方证书加密的，需要提供相对应的签名证书，下同）
     *	.判断是否为二代密码算法
     *	.如果是二代密码算法，则进行下一步，否则直接返回失败
     *　	.获取签名证书私钥（二代密码和一代密码一样）
     *	.对数据进行杂凑，得到杂凑结果，然后进行签名
     *	.得到签名后的结果
     * </p>
     */
    public void signData(byte[] pDataIn, int ulDataInLen, int uiSGD_SGN, byte[] SignData, int[] SignDataLen) throws SecurityEngineException {
        // uiSGD_SGN goes through unchanged. SignDataLen[0] comes back as the length of the
        // signature written into SignData.
        mSecurityEngine.SignData(pDataIn, ulDataInLen, uiSGD_SGN, SignData, SignDataLen);
    }

    /**
     * 【功能描述】[使用]验证数据的签名，导出签名证书（国密规范）
     *
     * @param pDataIn          [输入]要做签名的数据
     * @param ulDataInLen      [输入]要做签名的数据的长度
     * @param pbSignedData     [输入]签名结果
     * @param ulSignedDataLen  [输入]签名结果的长度
     * @param pCertInfo        [输出]验签证书信息
     * @param pulCertInfoLen   [输入输出]输入pCertInfo字符串的最大长度，作为输出结束时pCertInfo字符串的长度
     */
    public String verifySignData(byte[] pDataIn, int ulDataInLen, byte[] pbSignedData, int ulSignedDataLen, byte[] pCertInfo, int[] pulCertInfoLen) throws SecurityEngineException {
        // There are two results. The returned String, and pCertInfo filled up to
        // pulCertInfoLen[0], which is its capacity on entry and the written length on return.
        return mSecurityEngine.VerifySignData(pDataIn, ulDataInLen, pbSignedData, ulSignedDataLen, pCertInfo, pulCertInfoLen);
    }


    /*
     * 【功能描述】[使用]对数据进行杂凑、签名并加密（国密规范）
     * 【参数说明】
     * 	pbIn	[输入]要加密的数据
	 *	ulInlen	[输入]要加密数据的长度
	 *	pbOut	[输出]加密后的结果
	 *	ulOut	[输入输出]输入时pbOut缓冲区的最大长度，作为输出结束时pbOut中实际有效数据的长度
     */
    public void cryptSignData(byte[] pbIn, int ulInlen, byte[] pbOut, int[] ulOut) throws SecurityEngineException {
        // pbOut and ulOut use the same in/out length convention as the envelope methods.
        mSecurityEngine.CryptSignData(pbIn, ulInlen, pbOut, ulOut);
    }

    public void cryptSignDataEx(String certFile, byte[] pbIn, int ulInlen, byte[] pbOut, int[] ulOut) throws SecurityEngineException {
        // Same as cryptSignData, with a certificate path forwarded first.
        mSecurityEngine.CryptSignDataEx(certFile, pbIn, ulInlen, pbOut, ulOut);
    }


    /*
     * 【功能描述】[使用]验证对数据进行杂凑、签名、再加密的数据，并验证签名（国密规范）
     * 【参数说明】
     * 	pbIn	[输入]要解密的数据
	 *	ulInlen	[输入]要解密数据的长度
	 *	recPtxID	[输出]证书SN用来标识身份主体证书。包括SN和该SN主体下最新的版本标识。格式：sn.versionID,如orge0d8amv9de843.20180420140055
	 *	algid [输出]解密后摘要的算法ID
     *	pbAuthData [输出]工作组对已解密数据添加的认证数据
     */
    public void cryptVerifySignData(byte[] pbIn, int ulInlen, byte[] recPtxID, int algid, String pbAuthData) throws SecurityEngineException {
        // Java passes algid and pbAuthData by value. Only the contents of recPtxID can reach the
        // caller after this call.
        mSecurityEngine.CryptVerifySignData(pbIn, ulInlen, recPtxID, algid, pbAuthData);
    }

    /*
     * 【功能描述】[使用]对数据进行加密、签名（国密规范）
     * 【参数说明】
     * 	certFile	[输入]接收方证书(格式：路径+文件名)
     * 	pbIn	[输入]要加密的数据
	 *	ulInlen	[输入]要加密数据的长度
	 *	pbOut	[输出]加密后的结果
	 *	ulOut	[输入输出]输入时pbOut缓冲区的最大长度，作为输出结束时pbOut中实际有效数据的长度
     */
    public void encryptSignData(String certFile, byte[] pbIn, int ulInlen, byte[] pbOut, int[] ulOut) throws SecurityEngineException {
        // certFile is forwarded first. ulOut[0] is the capacity of pbOut in and the written length
        // out.
        mSecurityEngine.EncryptSignData(certFile, pbIn, ulInlen, pbOut, ulOut);
    }


    /*
     * 【功能描述】[使用]验证对数据进行加密、签名的数据，并验证签名（国密规范）
     * 【参数说明】
     * 	pbIn	[输入]要解密的数据
	 *	ulInlen	[输入]要解密数据的长度
	 *	pbOutdata	[输出]解密后的数据
	 *	ulOut	[输入输出]输入时pbOutdata缓冲区的最大长度，作为输出结束时pbOutdata中实际有效数据的长度
     */
    public String decryptVerifyData(byte[] pbIn, int ulInlen, byte[] pbOutdata, int[] ulOut) throws SecurityEngineException {
        // The returned String comes in addition to the plaintext in pbOutdata, whose length is in
        // ulOut[0].
        return mSecurityEngine.DecryptVerifyData(pbIn, ulInlen, pbOutdata, ulOut);
    }


    /**
     * 【功能描述】[使用] 用安全芯片(SDC02接口)进行加密
     *
     * @param algId      [输入]对称加密算法标志。
     *                   1、如果是SGD开头，则代表属于国密对称算法；
     *                   2、其他值为未知，不用；
     * @param pucData    [输入/输出] 算法标识为国密算法时，这里为4位无用数据，为后续增加算法时进行扩展
     *                   输出数据：加密后的数据
     * @param pucDataLen [输入/输出] 加密数据长度
     * @param usHandler  [输入] 使用签名证书之前是需要用login接口完成用户登陆。
     *                   输入的是打开证书的证书路径
     * @param ucKey      [输入/输出] 加密使用的密钥
     * @param usKeyLen   [输入/输出] 密钥数据长度
     *                   备注：国密证书使用SM4加密算法填写32
     * @param ucIV       [输入]
     *                   当采用CBC模式进行加密时，需要提供的初始化向量；
     *                   当采用ECB模式进行加密时，该参数填NULL
     */
    public void cryptEncrypt(int algId, byte[] pucData, int pucDataLen, byte[] ucKey, int[] usKeyLen, byte[] ucIV, int usHandler) throws SecurityEngineException {
        // usKeyLen is the only array length here, so it is the only length the engine can hand
        // back; pucDataLen is input only. Arguments go through in the order algId, data, length,
        // key, key length, IV, handler.
        mSecurityEngine.CryptEncrypt(algId, pucData, pucDataLen, ucKey, usKeyLen, ucIV, usHandler);
    }

    /**
     * [使用]用安全芯片(SDC02接口)进行加密,新的接口，使用 need_fill 变量，由调用者决定是否使用填充。
     *
     * @param algId      [输入]对称加密算法标志。
     *                   1、如果是SGD开头，则代表属于国密对称算法；
     *                   2、其他值为未知，不用；
     * @param pucData    [输入/输出] 算法标识为国密算法时，这里为4位无用数据，为后续增加算法时进行扩展
     *                   输出数据：加密后的数据
     * @param ucKey      [输入/输出] 加密使用的密钥
     * @param iv         [输入]当采用CBC模式进行加密时，需要提供的初始化向量；当采用ECB模式进行加密时，该参数填NULL
     *                   备注：国密证书使用SM4加密算法填写32
     * @param need_fill  [输入]是否使用填充(不加0= IMPORT_CRYPT_NO_PAD，加0= IMPORT_CRYPT_USE_PAD)
     *
     * @throws SecurityEngineException
     * @ [说明]注：使用旧接口，组装的 got data 会多塞接口传进来的 Handle，如果用新加密接口（使用P7 got data）加密
     * 用旧解密接口（没有P7got data），则会无法解密，需要把 got data 整体后移4字节，才能正常解密使用。
     */
    public byte[] cryptEncryptEx(int algId, byte[] pucData, byte[] ucKey, byte[] iv, int need_fill) throws SecurityEngineException {
        // No explicit lengths are passed; the engine receives the arrays alone. need_fill is
        // forwarded as given.
        return mSecurityEngine.CryptEncryptEx(algId, pucData, ucKey, iv, need_fill);
    }

    /**
     * 	[使用]用安全芯片(SDC02接口)进行解密
     * 	@param uiAlgId         对称密钥算法标识：使用SM4算法解密
     * 	@param pucData         [输入/输出]要解密的密文数据和解密后的明文数据
     * 	@param pucDataLen      [输入/输出]要解密数据的长度
     * 	@param usHandler       打开密码卡或者证书的一个句柄就可以，接口api内部根据是否有值来判断是否使用密码卡
     * 	@param ucKey           [输入]：解密算法所用私钥。[输出]：无。
     * 	@param usKeyLen        [输入]：解密算法所用私钥长度。[输出]：无。
     *
     * 	@param ucIV            【功能描述】[输入]当采用CBC模式进行解密时，需要提供的初始化向量；当采用ECB模式进行解密时，该参数填NULL
     *
     * 	【算法说明】1、若执行时间不满足办公指南要求，则可以采用接口（提出修改1）
     * 	2、建议对称算法支持能力控制在SM4,AES,DES
     */
    public void cryptDecrypt(int algId, byte[] pucData, int pucDataLen, byte[] ucKey, int[] usKeyLen, byte[] ucIV, int usHandler) throws SecurityEngineException {
        // Same argument order and length rules as cryptEncrypt.
        mSecurityEngine.CryptDecrypt(algId, pucData, pucDataLen, ucKey, usKeyLen, ucIV, usHandler);
    }

    /**
     * [使用]用安全芯片(SDC02接口)进行解密，新的接口，使用 need_fill 变量，由调用者决定是否使用填充。
     * @param algId      [输入]对称密钥算法标识：使用SM4算法解密
     * @param pucData    [输入/输出]要解密的密文数据和解密后的明文数据
     * @param ucKey      [输入]：解密算法所用私钥。[输出]：无。
     * @param iv         【功能描述】[输入]当采用CBC模式进行解密时，需要提供的初始化向量；当采用ECB模式进行解密时，该参数填NULL
     * @param need_fill  [输入]是否使用填充(不加0= IMPORT_CRYPT_NO_PAD，加0= IMPORT_CRYPT_USE_PAD)
     *
     * @throws SecurityEngineException
     */
    public byte[] cryptDecryptEx(int algId, byte[] pucData, byte[] ucKey, byte[] iv, int need_fill) throws SecurityEngineException {
        // Same argument shape as cryptEncryptEx. The result is the returned array.
        return mSecurityEngine.CryptDecryptEx(algId, pucData, ucKey, iv, need_fill);
    }


    /*
	* 【功能描述】[使用]用SM4对称加密方式加密文件或数据，由底层SDC02接口函数P7CoEncrypt()实现
	*
	* 【参数说明】
	* 	ucType		[输入]导出数据的表示类型：0-数据；1-文件
	* 	pcData		[输入]对称密钥
	* 	ulDataLen	[输入]密钥长度
	* 	pcIn		[输入]需要加密的数据或文件
	* 	ulIn		[输入输出]pcIn相关的长度
	* 	pcOut		[输出]生成的随机数的值
	* 	ulOut		[输入]输出的数据的长度
    */
    public void p7CryptEncrypt(int ucType, byte[] pcData, int ulDataLen, byte[] pcIn, int[] ulIn, byte[] pcOut, int ulOut) throws SecurityEngineException {
        // ulIn is an array, so its value can be written back. ulOut is a plain int that the engine
        // can only read.
        mSecurityEngine.P7CryptEncrypt(ucType, pcData, ulDataLen, pcIn, ulIn, pcOut, ulOut);
    }

    /*
	* 【功能描述】[使用]用SM4对称加密方式解密文件或数据，由底层SDC02接口函数P7CoDecrypt()实现
	*
	* 【参数说明】
	* 	pcData    [输入]信封的地址
	* 	ulPcData  [输入]要解密的信封长度
	* 	pcDataIn  [输入]对称密钥
	* 	ulDataIn  [输入]密钥长度
	* 	pcDataOut [输出]解密后自动保存到程序控制参数指定文件中
	* 	ulDataOut [输入]要保存文件名的长度
    */
    public void p7CryptDecrypt(byte[] pcData, int ulPcData, byte[] pcDataIn, int[] ulDataIn, byte[] pcDataOut, int ulDataOut) throws SecurityEngineException {
        // ulDataIn is an array and can be written back. ulPcData and ulDataOut are input only.
        mSecurityEngine.P7CryptDecrypt(pcData, ulPcData, pcDataIn, ulDataIn, pcDataOut, ulDataOut);
    }

    /*
    * 【功能描述】[使用]输入pkcs7的mail信封，提取信封的接收方证书列表
    * 
    * 【参数说明】
    * 	bInPkcs7		[输入]mail信封存储的内存地址
    * 	uInPkcs7Len	[输入]输入的pkcs7信封的长度
    */
    public String getStringRecpList(byte[] bInPkcs7, int uInPkcs7Len) throws SecurityEngineException {
        // The recipient list comes back as a single String.
        return mSecurityEngine.GetStringRecpList(bInPkcs7, uInPkcs7Len);
    }

    /**
     * 【功能描述】[使用]SDC02接口解密
     *
     * @param bIn            [输入]加密密钥数据
     * @param bInlen         [输入]加密密钥数据的长度
     * @param bSalt          [输入]盐值
     * @param usSaltLen      [输入]盐值的长度
     * @param usIterationCnt [输入]迭代次数
     * @param ucHashType     [输入]0-MD5 1-SM3 2-SHA1 3-SHA224 4-SHA256 5-SHA384 6-SHA512
     * @param bPassword      [输入]密码
     * @param usPasswordLen  [输入]密码长度
     * @param bIV            【功能描述】[输入]当采用CBC模式进行解密时，需要提供的初始化向量；当采用ECB模式进行解密时，该参数填NULL
     * @param usIVLen        [输入]IV的长度
     * @param bOut           [输出]返回的之前加密的原始密钥数据
     * @param usOutlen       [输入]原始密钥数据的长度
     * @throws SecurityEngineException
     */
    public void cryptPBDecrypt(byte[] bIn, int bInlen, byte[] bSalt, int usSaltLen, int usIterationCnt, int ucHashType, byte[] bPassword, int usPasswordLen, byte[] bIV, int[] usIVLen, byte[] bOut, int usOutlen) throws SecurityEngineException {
        // Only usIVLen is an array, so the IV length can be updated. usOutlen is input only.
        // usIterationCnt and ucHashType are not checked here, so 0 (MD5) passes through like any
        // other code.
        mSecurityEngine.CryptPBDecrypt(bIn, bInlen, bSalt, usSaltLen, usIterationCnt, ucHashType, bPassword, usPasswordLen, bIV, usIVLen, bOut, usOutlen);
    }

    /**
     * [使用]根据用户输入的口令保护信息加密接口 加密就是使用密钥对数据进行AES256加密
     *
     * @param bIn            [输入]加密密钥数据
     * @param bInlen         [输入]加密密钥数据的长度
     * @param bSalt          [输入]盐值
     * @param usSaltLen      [输入]盐值的长度
     * @param usIterationCnt [输入]迭代次数
     * @param ucHashType     [输入]0-MD5 1-SM3 2-SHA1 3-SHA224 4-SHA256 5-SHA384 6-SHA512
     * @param bPassword      [输入]密码
     * @param usPasswordLen  [输入]密码长度
     * @param bIV            【功能描述】[输入]当采用CBC模式进行解密时，需要提供的初始化向量；当采用ECB模式进行解密时，该参数填NULL （参数预留）
     * @param usIVLen        [输入]IV的长度
     * @param bOut           [输出]返回的加密后的密钥数据
     * @param usOutlen       [输入]保护信息的长度
     * @throws SecurityEngineException
     */
    public void cryptPBEncrypt(byte[] bIn, int bInlen, byte[] bSalt, int usSaltLen, int usIterationCnt, int ucHashType, byte[] bPassword, int usPasswordLen, byte[] bIV, int[] usIVLen, byte[] bOut, int usOutlen) throws SecurityEngineException {
        // Same argument list and order as cryptPBDecrypt. Decrypting with cryptPBDecrypt needs the
        // same salt, iteration count, hash type and password that were given here, because the key
        // is derived from them.
        mSecurityEngine.CryptPBEncrypt(bIn, bInlen, bSalt, usSaltLen, usIterationCnt, ucHashType, bPassword, usPasswordLen, bIV, usIVLen, bOut, usOutlen);
    }
}
