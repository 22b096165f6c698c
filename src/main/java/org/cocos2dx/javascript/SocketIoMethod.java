/*
 * Keeps one static Socket.IO connection and forwards chosen server events to JavaScript. Event
 * names are collected in eventNames by lisenEvent, which also attaches a listener right away when
 * a socket exists; connect attaches listeners for every name collected before the socket was
 * created. Each listener runs on the GL thread and calls SocketModule.Event with the event name
 * and the Base64 of the first argument's text. close removes all listeners and clears both the
 * socket and the name set, so events must be registered again after it.
 */
package org.cocos2dx.javascript;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashSet;

import org.cocos2dx.javascript.tools.Base64;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIoMethod {

    /**
     * Null until connect creates it and again after close; connect does nothing while it is
     * non-null.
     */
    private static Socket mSocket;
    /**
     * Names already forwarded; as a set it lets each name get at most one listener per socket.
     */
    private static HashSet<String> eventNames;
    public static void close(){

        if(mSocket!=null){
            mSocket.off();
            mSocket.disconnect();
            mSocket.close();
        }
        mSocket=null;
        eventNames = null;
    }
    public static boolean disconnected(){
        if(mSocket==null){
            return true;
        }else{
            // isActive is already true while the client is still connecting, so during that time
            // both disconnected() and connected() return false.
            return !mSocket.isActive();
        }
    }

    public static void connect(final  String url,final String id,final String token){
        if(eventNames == null){
            eventNames = new HashSet<>();
        }
        if(mSocket!=null){
            return;
        }
        try {
            // For url U, id 7 and token abc the path is U?token=abc&uid=7; the values are appended
            // as given.
            String path = url + "?token="+ token+"&uid="+id;
            // Construct the connection options
            IO.Options options = new IO.Options();
            // Automatic reconnection is on and only the WebSocket transport is used, with no
            // polling fallback.
            options.reconnection = true;
            options.transports = new String[] {WebSocket.NAME};
            // Create the socket with these options
            mSocket = IO.socket(path,options);


            //add Event
            if(eventNames != null) {
                // Attaches listeners for names registered by lisenEvent before this socket
                // existed.
                for (final String eventName:eventNames) {
                    mSocket.on(eventName, new Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String json = "";
                                        if(args.length>0){
                                            if(args[0] instanceof  String){
                                                json = (String)args[0];
                                            }else {
                                                // A string payload is passed as is, and anything
                                                // else (object, array, number) as its JSON text. No
                                                // arguments gives an empty payload.
                                                json = args[0].toString();
                                            }
                                        }
                                        Cocos2dxJavascriptJavaBridge.evalString("SocketModule.Event(\""+ eventName +"\",\""+ Base64.encode(json.getBytes()) +"\")");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }

            // connect() starts the connection asynchronously; a URISyntaxException from IO.socket
            // leaves mSocket null.
            mSocket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
    public static boolean connected(){
        if(mSocket==null){
            return false;
        }else {
            return mSocket.connected();
        }
    }
    public static void lisenEvent(final String eventName){
        if(eventNames == null){
            eventNames = new HashSet<>();
        }
        // A name already in the set returns here, so repeated calls do not add a second listener.
        if(!eventNames.add(eventName)){
            return;
        }
        // Without a socket the name is only stored and gets its listener on the next connect.
        if(mSocket!=null){
            mSocket.on(eventName, new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String json = "";
                                if(args.length>0){
                                    if(args[0] instanceof  String){
                                        json = (String)args[0];
                                    }else {
                                        json = args[0].toString();
                                    }
                                }
                                Cocos2dxJavascriptJavaBridge.evalString("SocketModule.Event(\""+ eventName +"\",\""+ Base64.encode(json.getBytes()) +"\")");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

    }
    public static void send(String eventName,String data){
        if(mSocket!=null){
            try {
                // data that parses as a JSON object is emitted as a JSONObject; anything else,
                // such as an array or plain text, is emitted as the raw string. With no socket the
                // message is dropped.
                JSONObject obj = new JSONObject(data);
                mSocket.emit(eventName,obj );
            }catch ( JSONException e){
                mSocket.emit(eventName,data );
            }
        }
    }
}
