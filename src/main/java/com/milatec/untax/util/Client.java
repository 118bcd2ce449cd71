/*
 * Sends one text request over a TCP socket and returns the text reply, opening a fresh connection
 * for each Trade call and closing it in a finally block. Trade runs Connect, send and receive in
 * that order, and they share the socket through the connection field and the isConnection flag. A
 * reply is a four-character length header followed by that many characters, both read through the
 * platform default charset.
 */
package com.milatec.untax.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * <p>Title: 发票公共接口类</p>
 */
public class Client {
    /**
     * True only between a successful Connect and disConnect; Connect checks it to reuse an open
     * socket.
     */
    private boolean isConnection = false;
    private Socket connection = null; //socket
    private String str_Socket_IP = ""; //socket ip
    private int Socket_Port; //socket port


    /**
     * Only stores the address; no socket is opened until Trade.
     */
    public Client(String ip, int port) throws Exception {

        str_Socket_IP = ip;
        Socket_Port = port;

    }


    private Socket getConnection() {
        return connection;
    }

    public boolean isConnect() {
        return isConnection;
    }

    //启动连接
    private Socket Connect() {
        try {
            if (isConnection)
                return connection;

            // On IOException the flag is cleared and the field is returned as it stood, so Trade
            // detects the failure through isConnect rather than a thrown exception.
            Socket connection = new Socket(str_Socket_IP, Socket_Port);
            this.connection = connection;
            isConnection = true;
        } catch (IOException ie) {
            System.out.println("Connection false!");
            isConnection = false;
        }
        return connection;
    }

    //停止连接
    private boolean disConnect() {
        try {
            // When not connected, nothing is closed and true is returned; a failure while closing
            // returns false without clearing the fields.
            if (isConnection) {
                connection.getOutputStream().close();
                connection.close();
                connection = null;
                isConnection = false;
            }
            return true;
        } catch (Exception ie) {
            System.out.println("socket close false!");
            return false;
        }
    }

    //发送socket
    private void send(Socket connection, String request) throws Exception {
        try {
            // The writer is flushed but not closed, since closing it would close the socket before
            // the reply is read; it encodes with the platform default charset.
            PrintWriter sout = new PrintWriter(connection.getOutputStream());
            sout.write(request);
            sout.flush();
        } catch (IOException ie) {
            throw new Exception("send request io exception!");
        } catch (NullPointerException ie) {
            throw new Exception("send request null exception!");
        } catch (Exception ie) {
            throw new Exception("send request false!");
        }
    }

    /**
     * Loops because one read may return fewer chars than asked for; at end of stream it stops
     * early, leaving the rest of buf untouched.
     */
    private static void readFully(InputStreamReader in, char[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0)
                break;
            off += n;
        }
    }

    //接受socket
    private Object receive(Socket connection) throws Exception {
        //返回参数
        char[] obj=null;
        try {
            //表体长度
            InputStreamReader sin = new InputStreamReader(
                    connection.getInputStream());
            // The four header chars are turned into the body length by Util.getPackLength with the
            // argument "16"; that length counts chars, not bytes.
            char[] packLen = new char[4];
            readFully(sin, packLen, 4);
            int len = Util.getPackLength(packLen, "16");
            obj = new char[len];
            // If the stream ends early, the unread tail of obj keeps its default zero chars.
            readFully(sin, obj, len);
        } catch (NullPointerException e) {
            throw new Exception("receive null exception!");
        } catch (Exception ie) {
            throw new Exception("receive response false!");
        }
        return Util.charToString(obj);
    }

    //请求服务
    public String Trade(String request) throws Exception {
        Object obj = null;
        try {
            // Connect reports failure only through the flag, so the flag is checked here and
            // turned into an exception.
            Connect();
            if (!isConnect())
                throw new Exception("连接Socket服务失败！");

            send(getConnection(), request);
            obj = receive(getConnection());

        } catch (Exception e) {
            // Any failure is rethrown as a plain Exception carrying only the message, and the
            // finally block closes the socket whether or not the exchange worked.
            throw new Exception(e.getMessage());
        } finally {
            disConnect();
        }
        return obj.toString();
    }

    public static void main(String[] args) {
        try {
            Client cc = new Client(com.milatec.pf.util.Settings.get("bank.socket.host", "127.0.0.1"),
                    Integer.parseInt(com.milatec.pf.util.Settings.get("bank.socket.port", "6000")));
            System.out.println(cc.Trade("00A3201001|801|3210880010000000028|8|李四|中信银行|1000000000000000001|示例市非税资金财政专户|中信银行|1000000000000000002|2008-12-04 12:24:24|5|1||820002|1|2481|2009|"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
