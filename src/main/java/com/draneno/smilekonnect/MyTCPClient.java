/*
 * A thread that writes one prepared byte array to a socket the caller has already opened. It logs
 * the bytes as hex first, and logs any failure instead of throwing it. site only gates the send:
 * an empty site makes run return without writing anything.
 */
package com.draneno.smilekonnect;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class MyTCPClient extends Thread {

    String site ;
    int port;

    byte[] response ;
    Socket socket ;

    String Class ;

    MyTCPClient(String site,int port,byte[] response,Socket socket){

        this.response = response;
        this.site = site;
        this.port = port;

        this.socket = socket;

    }

    @Override
    public void run() {
        if (site.equals("")) {
            return;
        }

        try {

            Log.i("","MyTCPClient."+"response="+ Home.bytesToHex(response));

            OutputStream out = socket.getOutputStream();
            Log.i("", "MyTCPClient.write");
            out.write(response);

            Log.i("", "MyTCPClient.setprinter");
            // Closing this writer closes the socket's output stream, which in turn closes the
            // socket, so the socket cannot be reused after run.
            PrintWriter output = new PrintWriter(out);
            Log.i("", "MyTCPClient.send.new");

            output.flush();
            output.close();

        } catch (Exception e) {
            Log.i("", "MyTCPClient."+"client.error=" + e);
        }
    }

    /**
     * Closes the socket from outside the thread. An IOException is only printed.
     */
    public void close(){
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
