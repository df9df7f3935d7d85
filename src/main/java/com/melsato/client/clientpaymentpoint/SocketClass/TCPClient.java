package com.melsato.client.clientpaymentpoint.SocketClass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melsato.client.clientpaymentpoint.DatabaseClass.DataHelper;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class TCPClient {

  public static String SERVER_IP = "203.0.113.10";
  public static int SERVER_PORT = 6001;

  // used to send messages to the server
  private PrintWriter mBufferOut;
  // used to read messages from the server
  private BufferedReader mBufferIn;
  // holds the received server message
  private String mServerMessage;
  private Socket socket;

  IsoMessage isoMessage = new IsoMessage();
  // while this is true, the client keeps reading from the server
  private boolean mRun = false;

  private Boolean SocketState = false;

  private Context context;

  DataHelper dbCenter;
  SQLiteDatabase db;

  /**
   * Constructor of the class. OnMessagedReceived listens for the messages
   * received from server. The server address is read from the stored settings.
   */
  public TCPClient(Context context, OnMessageReceived listener) {
    mMessageListener = listener;

    this.context = context;

    dbCenter = new DataHelper(context);

    db = dbCenter.getReadableDatabase();

    Cursor cursor = db.rawQuery("SELECT IP,PORT,SERIAL,TYPE_PRINTER,PRINTER FROM SETTING", null);
    cursor.moveToFirst();
    if (cursor.getCount() > 0){
      SERVER_IP = cursor.getString(0);
      SERVER_PORT = Integer.parseInt(cursor.getString(1));
    }else{
      SERVER_IP = "";
      SERVER_PORT = 1;
    }
    cursor.close();
    db.close();

  }

  /**
   * Sends the message entered by client to the server
   * 
   * @param message
   *            text entered by client
   */
  public void sendMessage(String message) {
    try {
      if (mBufferOut != null && !mBufferOut.checkError()) {
        mBufferOut.println(message);
        mBufferOut.flush();
      } else {
        mMessageListener.messageReceived("NOT CONNECTED");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Close the connection and release the members
   */
  public void stopClient() {

    mRun = false;

    SocketState = false;

    if (mBufferOut != null) {
      mBufferOut.flush();
      mBufferOut.close();
    }
    socket = null;
    mMessageListener = null;
    mBufferIn = null;

    mBufferOut = null;
    mServerMessage = null;
  }

  public Boolean SocketState(){
    return SocketState;
  }

  public void run() {

    mRun = true;

    try {
      InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

      Log.e("TCP Client", "C: Connecting...");

      // create a socket to make the connection with the server
      socket = new Socket(serverAddr, SERVER_PORT);

      socket.setKeepAlive(true);

      SocketState = true;

      // used to send messages to the server
      mBufferOut = new PrintWriter(new BufferedWriter(
          new OutputStreamWriter(socket.getOutputStream(), Charset.forName("ISO-8859-1"))), true);

      // used to receive the messages which the server sends back
      mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.forName("ISO-8859-1")));

      // in this while the client listens for the messages sent by the server
      while (mRun) {
        mServerMessage = "";

        int c;

        StringBuffer memInputStr = new StringBuffer();

        // each message ends with the byte 0xFF
        while ((c = mBufferIn.read()) != 255) {
          if (c == -1) {
            throw new SocketException("Connection closed by server");
          }
          memInputStr.append((char) c);
        }
        mServerMessage = memInputStr.toString();

        // a message starting with 0x99 carries the key for the following messages
        if (mServerMessage.charAt(0) == '\u0099') {
          isoMessage.EncrCode = mServerMessage.substring(1);
          isoMessage.EncrCode = isoMessage.enkripsiIso.DecryptMessage(isoMessage.EncrCode, "KEY_PLACEHOLDER");
          isoMessage.EncrCode = isoMessage.enkripsiIso.decryptPassword(isoMessage.EncrCode);
          isoMessage.EncrCode = isoMessage.EncrCode.substring(0, 2)
              + isoMessage.EncrCode.substring(4, 6)
              + isoMessage.EncrCode.substring(8);
          isoMessage.EncrCode = isoMessage.EncrCode.substring(0, isoMessage.EncrCode.indexOf('\u0099'));
          if (mServerMessage != null && mMessageListener != null) {
            // notify the listener
            mMessageListener.messageReceived("ENCRCODE : "+isoMessage.EncrCode);
          }
        }else {
          if (!isoMessage.EncrCode.equals("")) {
            mServerMessage = isoMessage.enkripsiIso.DecryptMessage(mServerMessage, isoMessage.EncrCode);
          }
          if (mServerMessage != null && mMessageListener != null) {
            // notify the listener
            mMessageListener.messageReceived(mServerMessage);
            mServerMessage = "";
          }
        }

      }
      Log.e("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage
          + "'");

    } catch (SocketTimeoutException ste) {
      mServerMessage = "Err: Koneksi Time Out\nsilahkan masuk ke menu System Konfigurasi.";
      Log.e("TCP", "S: Error", ste);
    } catch (SocketException se) {
      mServerMessage = "Err: Server tidak dapat terkoneksi\nsilahkan masuk ke menu System Konfigurasi.";
      Log.e("TCP", "C: Error", se);
    } catch (Exception e) {
      mServerMessage = "Err: " + e.getMessage();
      Log.e("TCP", "C: Error", e);
    } finally {
      SocketState = false;
      try {
        if (mServerMessage.substring(0, 4).equals("Err:") || mServerMessage == null) {
          // report the error to the listener
          mMessageListener.messageReceived(mServerMessage);
          mServerMessage = "";
        }
      } catch (Exception e) {
        Log.e("TCP", "C: Error", e);
      }
    }

  }

  // Method to send the messages from server to the Activity
  public interface OnMessageReceived {
    public void messageReceived(String message);
  }

  // listener notified of the messages received from the server
  private OnMessageReceived mMessageListener = null;

}
