// Stand-in for the community app's chat server (the real one can't be had here): socket.io through
// netty-socketio (the Socket.IO 2.x protocol, which the app's socket.io-client 1.0.2 speaks), on its
// own port of 127.0.0.1. A socket connects with the query token=...&other_uid=... and joins the room
// of the two users; "action" (a JSON MessageBean {room, content}) stores a message and acks it
// (model/Message.kt as JSON), and the other user's sockets in the room get it as "action"; "read"
// (a message id) marks an incoming message read.
package com.belvotia.stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

final class ChatSocketServer {
    private final StubServer stub;
    private final SocketIOServer io;
    private final int port;

    ChatSocketServer(StubServer stub) {
        this.stub = stub;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAuthorizationListener(data -> pair(data) != null);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String[] pair = pair(client.getHandshakeData());
            if (pair == null) {
                client.disconnect();
                return;
            }
            client.set("uid", pair[0]);
            client.set("other", pair[1]);
            client.joinRoom(stub.locked(st -> st.roomFor(pair[0], pair[1]).id));
        });
        io.addEventListener("action", String.class, (client, text, ack) -> {
            JsonElement bean = JsonParser.parseString(text);
            JsonElement content = bean.isJsonObject() ? ((JsonObject) bean).get("content") : null;
            if (content == null || !content.isJsonPrimitive() || content.getAsString().trim().isEmpty()) return;
            Store.Message m = stub.sendChatMessage(client.get("uid"), client.get("other"), content.getAsString());
            ack.sendAckData(json(m));
        });
        io.addEventListener("read", Long.class, (client, id, ack) -> stub.locked(st -> {
            String room = st.roomFor(client.get("uid"), client.get("other")).id;
            for (Store.Message m : st.messages) {
                if (m.id == id && m.room.equals(room) && !m.uid.equals(client.get("uid"))) m.read = true;
            }
            return null;
        }));
        io.start();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    String url() { return "http://127.0.0.1:" + port + "/"; }

    void stop() { io.stop(); }

    /** Sends a stored message as "action" to the sockets in its room, but the sender's. */
    void deliver(Store.Message m) {
        String json = json(m);
        for (SocketIOClient client : io.getRoomOperations(m.room).getClients()) {
            if (!m.uid.equals(client.get("uid"))) client.sendEvent("action", json);
        }
    }

    private String json(Store.Message m) {
        return stub.locked(st -> StubServer.GSON.toJson(st.messageJson(m)));
    }

    /** {caller uid, other uid} of a handshake with a valid token and another existing user, else null. */
    private String[] pair(HandshakeData data) {
        String token = data.getSingleUrlParam("token");
        String other = data.getSingleUrlParam("other_uid");
        return stub.locked(st -> {
            String uid = stub.tokenUid(token);
            return uid == null || other == null || other.equals(uid) || !st.users.containsKey(other)
                    ? null : new String[] {uid, other};
        });
    }
}
