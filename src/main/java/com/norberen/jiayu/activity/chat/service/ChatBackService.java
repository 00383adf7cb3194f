/*
 * An Android bound service that owns a single XMPP connection, kept in static fields so every
 * binder and caller shares the same connection and configuration. A client binds and gets a
 * ChatServiceBinder. Its start methods build a configuration, connect, and then log in using the
 * application's JID as both username and password, reporting the outcome through success and
 * failure listener callbacks. startAndLogin runs on the caller's thread. startAndLoginServer runs
 * on a new thread and registers a global chat listener before login and a connection listener
 * after a successful login. The other binder methods act on the shared connection: presence,
 * roster edits, vCards, password change, offline messages and creating chats. onDestroy
 * disconnects the shared connection.
 */
package com.norberen.jiayu.activity.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.tools.ChatLoginFailListenner;
import com.norberen.jiayu.activity.chat.tools.ChatLoginSuccessListenner;
import com.norberen.jiayu.activity.chat.tools.KeeponnectionListener;
import com.norberen.jiayu.activity.chat.tools.XChatManagerListener;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 
 * 一个简单的聊天程序
 * 
 * 这是登录服务程序，登录初始化程序的
 * 
 * 
 *
 */
public class ChatBackService extends Service {
	
	/**
	 * Replaced by each start method, so it only describes the most recent connection attempt.
	 */
	public static ConnectionConfiguration config;
	/**
	 * Null until a start method runs; setPresence and login test for null, but most other binder
	 * methods dereference it directly.
	 */
	public static XMPPConnection connection;
		
	public static boolean hasConnected = false;	
	public static boolean hasLogin = false;	
	public static boolean isFirstlogin = true;	
	/**
	 * Set in onCreate; supplies the JID used as both login name and password.
	 */
	MyApplication application;
	@Override
	public void onCreate() {
		super.onCreate();
		application = (MyApplication)getApplication();
	}
	@Override
	public void onDestroy() {
		// The connection is null if neither start method ever ran.
		if(connection!=null){
			connection.disconnect();
		}
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but binders hold no state of their own; they all work on
		// the static connection.
		return new ChatServiceBinder();
	}
	
	
	public class ChatServiceBinder extends Binder {

		/**
		 * Blocks the calling thread for both connect and login. A connect failure goes to the fail
		 * listener here, and the login outcome is reported by inLoginLogin.
		 */
		public void startAndLogin(final ChatLoginSuccessListenner LoginSuccessListenner,
				final ChatLoginFailListenner LoginFailListenner){
			config = new ConnectionConfiguration(JiaYuServerUrl.xmppHost(),
					JiaYuServerUrl.XMPP_SERVER_PORT, JiaYuServerUrl.XMPP_DOMAIN);
			config.setSASLAuthenticationEnabled(false);
			// 设置使用明文密码认证
			config.setReconnectionAllowed(true);
			
			
			try {
				connection = new XMPPConnection(config);
				connection.connect();
				// The JID is passed as both username and password.
				inLoginLogin(application.getJid(), application.getJid(),
						LoginSuccessListenner,LoginFailListenner);
			} catch (XMPPException e) {
				e.printStackTrace();
				// Only connect errors arrive here, because login errors are caught inside
				// inLoginLogin.
				LoginFailListenner.onLoginFail("登录失败!");
			}
		}
		
		
		/**
		 * Returns at once; the result is only logged, so callers get no callback on failure.
		 */
		public void startAndLoginServer(){
			  new Thread(){		
				public void run() {
					config = new ConnectionConfiguration(JiaYuServerUrl.xmppHost(),
							JiaYuServerUrl.XMPP_SERVER_PORT, JiaYuServerUrl.XMPP_DOMAIN);
					config.setSASLAuthenticationEnabled(false);
					// 设置使用明文密码认证
					config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
					config.setReconnectionAllowed(true);
					try {
						connection = new XMPPConnection(config);
						connection.connect();
						// 登录前注册，离线消息也交给它
						XChatManagerListener.init(getApplicationContext());
						connection.getChatManager().addChatListener(XChatManagerListener.getGlobalInstance());
						startLogin(application.getJid(), application.getJid(),
								new ChatLoginSuccessListenner() {								
								@Override
								public void onLoginSuccess(String response) {
									Log.i("聊天登陆成功", "OK");
									// 当与服务器的连接断开时就会收到此监听
									connection.addConnectionListener(new KeeponnectionListener(getApplicationContext()));		
								}
							}, new ChatLoginFailListenner() {							
								@Override
								public void onLoginFail(String response) {
									Log.i("聊天登陆失败", response);
								}
							});
					} catch (XMPPException e) {
						// A connect failure is only printed, and no listener is notified.
						e.printStackTrace();
					}
				}
			}.start(); 
		}
		/**
		 * 登陆<br>
		 * 
		 * @param username 用户名<br>
		 * @param password 密码<br>
		 * @return String 返回当前登陆成功后的用户名 nnil返回<br>
		 */
		public String startLogin(String username, String password,ChatLoginSuccessListenner chatLoginSuccessListenner,ChatLoginFailListenner chatLoginFailListenner) {
			// Both listeners must be non-null. It returns the full JID on success, the fixed "not
			// connected" text when there is no connection, and "" after any exception. The success
			// callback runs before the result is stored, so an exception thrown by it is caught
			// below and also fires the fail listener.
			String logInAccount = "";
			try {
				if (connection == null) {	
					chatLoginFailListenner.onLoginFail("聊天登录失败,未连接!");
					return "not connected to server!";
				}
				connection.login(username, password);
				chatLoginSuccessListenner.onLoginSuccess(connection.getUser());
				logInAccount = connection.getUser();
			} catch (Exception xee) {
				xee.printStackTrace();	
				chatLoginFailListenner.onLoginFail("聊天登录失败,异常!");	
			}
			return logInAccount;
		}
		
		/**
		 * 登陆<br>
		 * 
		 * @param username 用户名<br>
		 * @param password 密码<br>
		 * @return String 返回当前登陆成功后的用户名 nnil返回<br>
		 */
		public String inLoginLogin(String username, String password,ChatLoginSuccessListenner chatLoginSuccessListenner,ChatLoginFailListenner chatLoginFailListenner) {
			// Works the same as startLogin; only the failure texts passed to the listener differ.
			String logInAccount = "";
			try {
				if (connection == null) {	
					chatLoginFailListenner.onLoginFail("登录失败!");
					return "not connected to server!";
				}
				connection.login(username, password);
				chatLoginSuccessListenner.onLoginSuccess(connection.getUser());
				logInAccount = connection.getUser();
			} catch (Exception xee) {
				xee.printStackTrace();	
				chatLoginFailListenner.onLoginFail("登录失败!");	
			}
			return logInAccount;
		}
		/**
		 * 获取 XMPP 连接
		 * @return
		 */
		public XMPPConnection getPConnection() {
			// Yields null before any start method has run.
			return null != connection ? connection : null;
		}
		
		public String getUsername(){
			// Throws NullPointerException if no start method has run.
			return connection.getUser();
		}
		

		/**
		 * 修改用户密码<br>
		 * @param connection 修改密码的连接<br>
		 * @param pwd 新密码<br>
		 * @return boolean 返回修改完成后的结果 true修改成功 false修改失败<br>
		 */
		public boolean changePassword(XMPPConnection connection, String pwd) {
			// The parameter hides the static connection. Any exception, including a null argument,
			// is swallowed and reported as false.
			boolean flag = false;
			try {
				connection.getAccountManager().changePassword(pwd);
				flag = true;
			} catch (Exception e) {
			}
			return flag;
		}
		/**
		 * 登录当前用户，未连接时先连接服务器<br>
		 * @return
		 */
		public String login() {
			// Always returns "". With no connection it starts the background connect-and-login;
			// otherwise it logs in again on the existing connection on the caller's thread.
			String loginUsername ="";
			try {
				if(connection == null){
					startAndLoginServer();
				}else{
					connection.login(application.getJid(), application.getJid());
				}
			} catch (Exception e) {
				e.printStackTrace();		
			}
			return loginUsername;
		}
		
		/**
		 * 修改状态<br>
		 * 
		 * @param status 要修改状态的码<br>
		 */
		public void setPresence(int status) {
			if (connection == null)
				return;
			// Codes: 0 available, 1 free to chat, 2 do not disturb, 3 away, 4 invisible, 5
			// offline; any other value sends nothing.
			switch (status) {
			case 0:
				Presence available = new Presence(Presence.Type.available);
				connection.sendPacket(available);
				Log.v("state", "设置在线");
				break;
			case 1:
				Presence presence1 = new Presence(Presence.Type.available);
				presence1.setMode(Presence.Mode.chat);
				connection.sendPacket(presence1);
				Log.v("state", "设置Q我吧");
				System.out.println(presence1.toXML());
				break;
			case 2:
				Presence presence2 = new Presence(Presence.Type.available);
				presence2.setMode(Presence.Mode.dnd);
				connection.sendPacket(presence2);
				Log.v("state", "设置忙碌");
				System.out.println(presence2.toXML());
				break;
			case 3:
				Presence presence3 = new Presence(Presence.Type.available);
				presence3.setMode(Presence.Mode.away);
				connection.sendPacket(presence3);
				Log.v("state", "设置离开");
				System.out.println(presence3.toXML());
				break;
			case 4:
				// Invisible is made by sending a directed unavailable presence to each roster
				// contact in turn, each carrying the same fixed packet ID.
				Roster roster = connection.getRoster();
				Collection<RosterEntry> entries = roster.getEntries();
				for (RosterEntry entry : entries) {
					Presence presence = new Presence(Presence.Type.unavailable);
					presence.setPacketID("ID_NOT_AVAILABLE");
					presence.setFrom(connection.getUser());
					presence.setTo(entry.getUser());
					connection.sendPacket(presence);
					System.out.println(presence.toXML());
				}
				// 向同一用户的其他客户端发送隐身状态
				Presence presence4 = new Presence(Presence.Type.unavailable);
				presence4.setPacketID("ID_NOT_AVAILABLE");
				presence4.setFrom(connection.getUser());
				// Strips the resource, so "a@host/Smack" becomes "a@host", which reaches the
				// user's other clients.
				presence4.setTo(StringUtils.parseBareAddress(connection
						.getUser()));
				connection.sendPacket(presence4);
				Log.v("state", "设置隐身");
				break;
			case 5:
				Presence unavailable = new Presence(Presence.Type.unavailable);
				connection.sendPacket(unavailable);
				Log.v("state", "设置离线");
				break;
			}
		}
		/**
		 * 获取Roster（好友）列表<br>
		 * @param roster 要获取列表的Roster<br>
		 * @return
		 */
		public List<RosterEntry> getAllEntries(Roster roster) {
			// Copies the entries into a new list; an empty roster gives an empty list, and a null
			// roster throws.
			List<RosterEntry> Entrieslist = new ArrayList<RosterEntry>();
			Collection<RosterEntry> rosterEntry = roster.getEntries();
			Iterator<RosterEntry> i = rosterEntry.iterator();
			while (i.hasNext()) {
				Entrieslist.add(i.next());
			}
			return Entrieslist;
		}
		/**
		 * 获取用户VCard<br>
		 * @param connection 链接<br>
		 * @param user 需要获取用户的JID<br>
		 * @return
		 */
		public  VCard getUserVCard(XMPPConnection connection,String user) {
			// On a load failure the empty VCard is still returned, never null.
			VCard vcard = new VCard();
			try {
				vcard.load(connection, user);
			} catch (XMPPException e) {
				e.printStackTrace();					
			}
			return vcard;
		}
		/**
		 * 添加一个Roster（好友）<br>
		 * @param roster 添加Roster<br>
		 * @param userName 好友名<br>
		 * @param name 添加时提示的文字<br>
		 * @return
		 */
		public boolean addUser(Roster roster, String userName,String name) {
			// Passing null groups adds the contact without a group; any exception returns false.
			boolean flag = true;
			try {
				roster.createEntry(userName, name, null);
			} catch (Exception e) {
				e.printStackTrace();						
				flag = false;
			}
			return flag;
		}
		/**
		 * 删除一个Roster（好友）<br>
		 * @param roster 要删除Roster<br>
		 * @param userName 用户名<br>
		 * @return
		 */
		public boolean removeUser(Roster roster, String userName) {
			boolean flag = true;
			try {
				// Turns the name into a bare JID: "bob@host/res" becomes "bob@host", and "bob"
				// becomes "bob@" plus the static connection's service name.
				if (userName.contains("@")) {
					userName = StringUtils.parseBareAddress(userName);
				} else {
					userName = userName + "@" + connection.getServiceName();
				}
				RosterEntry entry = roster.getEntry(userName);
				System.out.println("删除好友：" + userName);
				System.out.println("User." + (roster.getEntry(userName) == null));
				roster.removeEntry(entry);
			} catch (Exception e) {
				e.printStackTrace();			
				flag = false;
			}
			return flag;
		}
		
		public void getOfflineMessage(XMPPConnection connect){
			// Messages are only logged and then deleted from the server, so a later call will not
			// see them again.
			OfflineMessageManager offlineManager = new OfflineMessageManager(connect);
			try {
				Log.i("离线消息数量: ", ""+offlineManager.getMessageCount());
				Iterator<Message> it = offlineManager.getMessages();
				while(it.hasNext()){
					Message message = it.next();
					Log.v("收到离线消息", "Received from 【" + message.getFrom() + "】 message: "
							+ message.getBody());
				}
				offlineManager.deleteMessages();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public Chat sendTo(String target){
			// Takes a bare user name and adds a fixed domain and the "/Smack" resource, so "alice"
			// becomes "alice@<domain>/Smack". The listener only prints messages that have a body.
			Chat chat = connection.getChatManager().createChat(
					target+"@im.example" + "/Smack", new MessageListener(){
						@Override
						public void processMessage(Chat chat, Message message) {
							if(message!=null && message.getBody()!=null){
								System.out.println("消息:" +message.getBody());
							}
						}
			});
			return chat;
		}
		
	}
	
	
	
}
