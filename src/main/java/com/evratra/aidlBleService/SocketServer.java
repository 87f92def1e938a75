/*
 * Single-client TCP server. The constructor starts ServerThread, which listens on the given port,
 * accepts one connection and starts a CommunicationThread for it. That thread reads lines, echoes
 * each one back to the client and posts it in a Message under "input" to the service's MyHandler.
 * socket, input and output are shared fields set by these threads, so the send methods work only
 * after a client has been accepted. Stop closes the streams and sockets and ends the read loop.
 */
package com.evratra.aidlBleService;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketServer
{
	private static final String TAG = SocketServer.class.getSimpleName();

	private ServerSocket serverSocket;			//服务端监听socket
	
	Handler updateConversationHandler;
    Thread serverThread = null;
    public int SERVERPORT = 6000;
    public Message message = null;
    private Bundle bundle = new Bundle();
    private IUKeyCommService.MyHandler myHandler=null;
    private Socket socket=null;
    private BufferedReader input = null;
    private PrintWriter output = null;
    
    /**
     * Volatile so the reading thread sees Stop clearing it; the loop also ends at end of stream or
     * on an IOException.
     */
    private volatile boolean threadRunFlag = true;	
    public SocketServer(int port, IUKeyCommService.MyHandler myHandler)
    {
    	this.SERVERPORT = port;
    	this.myHandler = myHandler;
        this.serverThread = new Thread(new ServerThread());
        if (this.serverThread != null) {
			this.serverThread.start();
		}
        Log.i(TAG, "我是Socket服务线程启动 ID：" + Thread.currentThread().getId());
    }
    
    public void stopSocketServer() {
    	try {
			// Closing the listening socket makes a blocked accept throw, which ServerThread
			// catches and logs.
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
    }
    
    public boolean socketSendApdu(byte[] content) {
    	if (socket.isConnected()) {
			if(socket.isOutputShutdown()){
				Log.i(TAG,"socket output failed");
				return false;
			}
		}else{
			Log.i(TAG,"socket output failed");
			return false;
		}
		// ISO-8859-1 maps each byte to the char with the same value from 0 to 255, so bytes 0x90
		// 0x00 become two chars; println adds a line separator and the autoflush writer sends it
		// at once.
		output.println(new String(content, StandardCharsets.ISO_8859_1));
		return true;
    }
    
	public boolean socketSendApdu(String content ) {
		if (socket.isConnected()) {
			if(socket.isOutputShutdown()){
				Log.i(TAG,"socket output failed");
				return false;
			}
		}else{
			Log.i(TAG,"socket output failed");
			return false;
		}
		output.println(content);
		return true;
	}

    class ServerThread implements Runnable {

        public void run() {
            try {
            	serverSocket = new ServerSocket(SERVERPORT);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
            try {
                Log.i(TAG, "socket连接线程  ID :" + Thread.currentThread().getId());
                // accept is called once, so only the first client is served; this thread ends
                // after starting the reader.
                socket = serverSocket.accept();
                Log.i(TAG, "连接到客户端 地址：" + socket.getLocalAddress());
                CommunicationThread commThread = new CommunicationThread(socket);
                new Thread(commThread).start();              
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class CommunicationThread implements Runnable {

        private Socket clientSocket;


        public CommunicationThread(Socket clientSocket) {

            this.clientSocket = clientSocket;
            
			try {
				// These fill the outer input and output fields that the send methods and Stop also
				// use.
				input = new BufferedReader(
						new InputStreamReader(clientSocket.getInputStream()));
				output = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(
								this.clientSocket.getOutputStream())), true);
			} catch (IOException e) {
				e.printStackTrace();
			}

        }

        public void run() {
        	String readStr;
        	Log.i(TAG, "socket通话监听线程 ID：" + Thread.currentThread().getId());
            while (threadRunFlag) {
				try {
					readStr = input.readLine();
					// null means the client closed its side.
					if (readStr == null) {
						break;
					}
					Log.i(TAG, "input_Str：" + readStr);
					// Each line read is echoed back before it goes to the handler.
					socketSendApdu(readStr);
					if (myHandler != null) {
						if (readStr != null) {
							// Each line gets a new Bundle and Message, since a sent Message
							// belongs to the handler's queue.
							bundle = new Bundle();
							bundle.putString("input", readStr);
							message = new Message();
							message.setData(bundle);
							myHandler.sendMessage(message);
						}
					}
				} catch (IOException e) {
					Log.i(TAG, "SocketServer处理接收数据异常");
					e.printStackTrace();
					break;
				}
			}
        }
    }
    
    public void Stop() throws IOException {
		// When no client was accepted, nothing is closed, not even the listening socket.
		if (this.socket != null) {
			threadRunFlag = false;
			Log.i(TAG, "我是Socket服务停止");
			output.close();
			input.close();
	        this.socket.close();
	        this.serverSocket.close();			
		}
	}
}
