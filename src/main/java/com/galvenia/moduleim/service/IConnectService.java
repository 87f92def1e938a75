/*
 * Declares the lifecycle calls for a server connection: connect, disconnect, close and ping.
 */
package com.galvenia.moduleim.service;

public interface IConnectService {
    void connect();
    void disConnect();
    void close();
    void pingMyServer();
}
