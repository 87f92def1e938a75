package com.velrolor;

/**
 * Process-wide facade for file-based operations. Paths are passed to the engine as plain strings
 * and are not opened, checked or resolved here.
 */
public class EncryptFile {

    /**
     * Volatile for the same reason as in EncryptData: a thread that skips the lock still reads a
     * published instance.
     */
    private volatile static EncryptFile encryptFile; //单例
    private static SecurityEngine mSecurityEngine;

    /**
     * Double-checked locking, with the same structure as EncryptData.getInstance.
     */
    public static EncryptFile getInstance() throws SecurityEngineException {
        if (encryptFile == null){
            synchronized (EncryptFile.class){
                if (encryptFile == null){
                    mSecurityEngine = SecurityEngine.getInstance();
                    encryptFile = new EncryptFile();
                }
            }
        }
        return encryptFile;
    }

    /*
     * 【功能描述】[使用]P7格式数字信封功能，输入数据是文件
     * 【参数说明】
     * 	certFile	[输入]证书名称
     * 	dataIn	[输入]数字信封文件路径
     * 	datalen	[输入]保护信息文件路径
     * 	encData   [输出]是一个二进制数据解密后的信封，格式为PKCS#7格式，也可以是二进制或者BASE64编码的PKCS7数据包文件，保存在文件返回的原文文件也一定是一个二进制文件普通死据就算是图片也是一样，也应该是二进制文件
     */
    public void encryptP7File(String cert, String dataIn, String data) throws SecurityEngineException {
        // cert, dataIn and data go to the engine in that order. Only these three strings are
        // passed, with no lengths.
        mSecurityEngine.EncryptP7File(cert, dataIn, data);
    }


    /*
	 * 【功能描述】[使用]P7格式数字信封文件扩展功能（国密规范）
	 * 【参数说明】
	 * 	cert1	[输入]签名证书
	 * 	cert2	[输入]数字信封证书（可以是加密证书也可以是签名证书）
	 * 	filein	[输入]原文
	 * 	fileout	[输出]数字信封
	 */
    public void encryptP7FileEx(String cert1, String cert2, String filein, String fileout) throws SecurityEngineException {
        mSecurityEngine.EncryptP7FileEx(cert1, cert2, filein, fileout);
    }


    /*
     * 【功能描述】[使用]解密P7格式数字信封接口
     * 【参数说明】
     * 	dataIn	[输入]PKCS#7格式的数字信封，为二进制或BASE64编码的文本文件
	 *	dataOut	[输出]解密信封之后自动保存到应用文件存在的路径
     */
    public void decryptP7File(String in, String out) throws SecurityEngineException {
        // The input and output paths are forwarded in that order.
        mSecurityEngine.DecryptP7File(in, out);
    }


    /*
     * 【功能描述】[使用]对数据进行杂凑、签名（国密规范）
     * 【参数说明】
     * 	namein	[输入]要做签名的文件名（含路径）
	 *	algid	[输入]算法标识：
	 *		SGD_SM3_SM2(SM3摘要、用SM2算法签名)
	 *		SGD_SHA1_RSA(SHA-1摘要、用RSA算法签名)
	 *		SGD_SHA256_RSA(SHA-256摘要， 用RSA算法签名)
	 *		SGD_SHA256_DSA(SHA-256摘要，用DSA算法签名)
	 *		SGD_SHA256_ECDSA(SHA-256摘要，用ECDSA算法签名)
	 *		SGD_SHA256_SM2(SHA-256摘要，用SM2算法签名)
	 *	nameout	[输出]签名结果
     */
    public void signFile(String namein, int algid, String nameout) throws SecurityEngineException {
        mSecurityEngine.SignFile(namein, algid, nameout);
    }

    /*
     * 【功能描述】[使用]验证数据的签名，导出签名证书（国密规范）
     * 【参数说明】
     * 	namein	[输入]要验签的数据
	 *	signedmsg	[输入]签名结果
	 *	savecertfilename	[输出]验签证书信息
     * 
     * 【规范定义】
     * 	format：验签证书信息格式：sn.version||ISSUER||NOTBEFORE||NOTAFTER，字段之间使用||分隔，注意ISSUER
		字段值中可能包含|字符，因此在进行字段分割时请使用||做特征串，注意证书SN必须是16进制的表示方式，与平台证书结构中dwSN的值一致。前端
		获取该字段时，按照格式进行解析获得签名者的唯一标识。SN为身份主体的证书序列号，version为该主体证书的版本标识，sn+version可用于
		作为签名者的证书唯一标识。
		例如：e89b638ce8e08ca04f441fd11738481c.20200722010635|C=CN, O=Example, OU=PKI Test, CN=SSL CA|20220111162301+0800|20240716112822+0800
     */
    public String verifySignFile(String namein, String signedmsg, String savecertfilename) throws SecurityEngineException {
        // The returned String follows the ||-separated format above. Split on the two-character
        // token, not on a single |.
        return mSecurityEngine.VerifySignFile(namein, signedmsg, savecertfilename);
    }


    /*
     * 【功能描述】[使用]输入p7的mail，提取mail的接收方证书列表
     *
     * 【参数说明】
     * 	mailFilePath	[输入]GOT格式的mail文件
     * 	recirpt		[输出]返回证书sn+证书版本标识.由分号（；）分割.格式：“证书sn.证书版本号;sn.证书版本号;”
     *
     * 【格式说明】
     * 	1.证书sn不同进制有不同含义，建议用16进制码来地议。
     * 	2.接收方信息证书sn可以通过两中方式获取，一是解析mail信封，二是导出证书序列号。比如这种0005B1457C054AE8141A79222232A276
     * 	3.recipt的字符格式采用结束标志位"\0"（即0x00） 格式参考：sn1.version;sn2.version;  
     */
    
    public String getFileRecpList(String mailFilePath) throws SecurityEngineException {
        // The recipient list is the return value, in the semicolon-separated form described above.
        return mSecurityEngine.GetFileRecpList(mailFilePath);
    }

    /*
	 * 【功能描述】[使用]对数据进行杂凑、签名并加密（国密规范）
	 * 【参数说明】
	 * 	certFile	[输入]接收方证书
	 * 	namein	[输入]待加密文件名（含路径）
	 * 	nameout	[输入]加密后的密文文件名（含路径）
	 */
    public void encryptSignFile(String cerfile, String namein, String nameout) throws SecurityEngineException {
        mSecurityEngine.EncryptSignFile(cerfile, namein, nameout);
    }


    /*
	 * 【功能描述】[使用]验证对数据进行杂凑、签名、再加密的数据，并验证签名（国密规范）
	 * 【参数说明】
	 * 	namein	[输入]要解密的数据文件
	 * 	nameout	[输出]解密后的明文文件
     * 	return 	[输出]证书SN用来标识身份主体证书。包括SN和该SN主体下最新的版本标识。
     */
    public String decryptVerifyFile(String namein, String nameout) throws SecurityEngineException {
        return mSecurityEngine.DecryptVerifyFile(namein, nameout);
    }


    /*
	 * 【功能描述】[使用]用SM4对称加密方式加密文件或数据，由底层SDC02接口函数P7CoEncrypt()实现
	 * 【参数说明】
	 * 	uiType		[输入]导出数据的表示类型：0-数据；1-文件
	 * 	pcData		[输入]对称密钥
	 * 	uiDataLen	[输入]密钥长度
	 * 	pcIn		[输入]需要加密的数据或文件
	 * 	pcOut		[输出]生成的随机数的值
	 * 	uiOut		[输入]输出的数据的长度
     */
    public void p7CryptEncryptFile(int uiType, byte[] pcData, int iDataLen, String FilenamePcIn, String FilenamePcOut) throws SecurityEngineException {
        mSecurityEngine.P7CryptEncryptFile(uiType, pcData, iDataLen, FilenamePcIn, FilenamePcOut);
    }


    /*
     * 【功能描述】[使用]用SM4对称加密方式解密文件或数据，由底层SDC02接口函数P7CoDecrypt()实现
     * 【参数说明】
     * 	pcData  [输入]对称密钥
     * 	iDataLen  [输入]密钥长度
     * 	file  [输入]信封的地址
     * 	return [输入]要保存的解密后的数据文件地址
     */
    public void p7CryptDecryptFile(byte[] pcData, int iDataLen, String filePcIn, String filePcOut) throws SecurityEngineException {
        mSecurityEngine.P7CryptDecryptFile(pcData, iDataLen, filePcIn, filePcOut);
    }


    /**
     * 【功能描述】[使用]p7文件完整性校验
     *
     *  @param p7file [输入]输入的Mail信封
     *
     * @throws SecurityEngineException
     */
    public void p7CheckFile(String p7file) throws SecurityEngineException {
        // There is no return value. A failed check can only show up as SecurityEngineException.
        mSecurityEngine.P7CheckFile(p7file);
    }

    /**
     * [使用] 加密证书扩展功能
     * @param pwszSignCert 签名证书：第一个接收方必须是签名证书
     * @param uiAlgId 对称密钥算法标识
     * @param pwszCert1 加密证书：第二个接收方，不管是哪种证书都是用接收方解密
     * @param pwszSrcFileName 原文
     * @param pwszDstFileName 数字信封
     *
     * 【格式说明】
     * 1.	最终密钥格式
     * 		Data Encrypte：
     * 		Version ：INTEGER（2）
     * 		Certificates：存放对称加密中使用的两个证书
     * 			{
     * 			　	Issuer：	证书的issuerdn
     * 			　	subject：	证书的subjectdn
     * 			　	version：	证书的issuerdn
     * 			　	SN：	证书的序列号
     * 			　	PublicKey：	证书的公钥
     * 			　	p:公钥加解密参数p
     * 			　	g:公钥加解密参数g
     *				y:公钥加解密参数y,
     *				Exp:SM2证书公钥，非SM2证书则无此字段,
     *				S:对证书的签名
     * 			}
     * 		ConnectID：客户端关联ID
     * 		Nonce：客户端随机数
     * 		ServerID：服务器端关联ID
     * 		Mac：置空
     * 		EncryptedKey：对称密钥加密密钥
     * 		ContentEncryptedData：经过对称密钥加密之后的数据
     */
    public void EncryptP7FileEx3(String pwszSignCert, int uiAlgId, String pwszCert1, String pwszSrcFileName, String pwszDstFileName, String pwszMac) throws SecurityEngineException {
        // pwszMac is forwarded as the last argument alongside the others.
        mSecurityEngine.EncryptP7FileEx3(pwszSignCert, uiAlgId, pwszCert1, pwszSrcFileName, pwszDstFileName, pwszMac);
    }


}
