/*
 * Registers XMPP visitor accounts, stores their credentials and asks the background service to
 * connect, then sends custom IQ requests over a shared connection. register opens its own short
 * connection, creates the account, disconnects, broadcasts the outcome and returns a numeric code;
 * the login methods act on that code before saving credentials and firing the CONNECT intent.
 * registerListener keeps the static connection pointed at whatever connection the service reports,
 * and each request method uses it only when it is connected and authenticated, falling back to
 * visitor login otherwise. The inner packet classes read that same static connection to build
 * their IDs, so they assume an authenticated connection is already set.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.OpenUDID.OpenUDID_manager;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;
import com.zaltetro.smack.AccountManager;
import com.zaltetro.smack.ConnectionConfiguration;
import com.zaltetro.smack.XMPPConnection;
import com.zaltetro.smack.packet.DefaultPacketExtension;
import com.zaltetro.smack.packet.IQ;
import com.zaltetro.smack.util.StringUtils;

public class XmppAccountManager {

	/**
	 * Set only by loginWithOpenUDID, as the prefix of a generated username.
	 */
	private static String appKey;
	
	/**
	 * Static and set in the constructor, so every method here depends on getInstance having run at
	 * least once.
	 */
	static KFSettingsManager settingsManager;
    
    static Context context;
    
    /**
     * Replaced by the listener from registerListener; the request methods and every inner packet
     * constructor read it.
     */
    static XMPPConnection connection;
    
    private static XmppAccountManager instance = null;
    
    private XmppAccountManager(Context context) {
    	XmppAccountManager.context = context;
    	settingsManager = KFSettingsManager.getSettingsManager(context);
    }
    
    /**
     * Lazy singleton: only the first call's context is stored, and later calls return the same
     * instance and ignore their argument.
     */
    public static XmppAccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppAccountManager(context);
        }
        return instance;
    }
    
    /**
     * Delegates to register and discards its return code, so the caller gets no result here;
     * outcomes arrive only through the REGISTER_RESULT broadcast and toasts.
     */
    public void registerWithUsernameAndPassword(String username, String password) {
		register(username, password);
	}
	
	/**
	 * Does no registration: it saves the credentials and starts the service with CONNECT, so the
	 * login itself happens later in the service using these stored values.
	 */
	public void loginWithUsernameAndPassword(String username, String password) {
		
			settingsManager.setUsername(username);
    		settingsManager.setPassword(password);
    		
    		KFTools.startSvcIntent(context, "com.zaltetro.lib.action.CONNECT");

		
	}
    
    /**
     * Registers with the fixed visitor password, then logs in both when the account is new (1) and
     * when it already exists (-400003). Any other code stops here, e.g. a 3-character username
     * gives -400001 from the length check, so a toast is shown and nothing is stored or connected.
     */
    public void loginWithUsername(String username) {
    	
    	// 注册访客用户，注册失败则直接返回，不进行登陆
    	int res = register(username, "zaltetro");
    	
    	if(res == 1)
    	{
    		//开始登陆
    		KFLog.d("开始登录");
    	}
    	else if(res == -400003)
    	{
    		//用户已存在，登陆
    		KFLog.d("用户已存在");
    	}
    	else
    	{
    		
    		// Covers length failures, bad request (-400004) and the generic failure code 0.
    		KFMainService.displayToast("loginWithUsername error", null, false);
        	
        	return;
    	}
    	
		settingsManager.setUsername(username);
		settingsManager.setPassword("zaltetro");
		
		KFTools.startSvcIntent(context, "com.zaltetro.lib.action.CONNECT");
    }
    
    /**
     * Only generates and registers a username when none is stored; with a stored username it goes
     * straight to connecting with whatever password is saved.
     */
    public void loginWithOpenUDID() {
    	
    	String username = settingsManager.getUsername();
    	
    	//用户名不存在时，用OpenUDID生成用户名并注册
    	if (username.length() < 1) {
    		
    		OpenUDID_manager.sync(context);
    		// When OpenUDID is not ready, username stays the empty stored value, which register
    		// rejects with -400001 because it is shorter than 6, so the method returns below.
    		if (OpenUDID_manager.isInitialized()) {
    			appKey = KFUtils.getAppKey(context);
    			// Generated names take the form appKey + "_" + OpenUDID, tying the visitor account
    			// to this app and device.
    			username = appKey + "_" + OpenUDID_manager.getOpenUDID();
    		}
    		
    		int res = register(username, "zaltetro");
        	// An existing account counts as success, so reinstalling on the same device reuses the
        	// same username.
        	if(res == 1 || res == -400003)
        	{
        		//开始登陆
        		settingsManager.setUsername(username);
        		settingsManager.setPassword("zaltetro");
        	} else {
        		KFLog.d("");
        		return;
        	}
    	}
    	
    	// Reached either with a previously stored username or right after a successful
    	// registration.
    	KFTools.startSvcIntent(context, "com.zaltetro.lib.action.CONNECT");
    }
    
    /**
     * Must run before any request method can send, since until a connection arrives the static
     * field stays null and every request falls back to visitor login.
     */
    public void registerListener(KFXmppManager manager) {
    	// 连接变化时更新共享的连接
    	manager.registerConnectionChangeListener(new XmppConnectionChangeListener() {
    		public void newConnection(XMPPConnection newConnection) {
    			connection = newConnection;
    		}
    	});
    }
    
    /**
     * Returns 1 on success, -400001 for a username under 6 characters, -400002 for a password
     * under 6, -400003 when the server reports a conflict, -400004 for a bad request, and 0 for
     * any other failure. The length checks run in that order before any network work.
     */
    public static int register(String username, String password) {
    	
    	//username密码长度检查
    	if(username.length() < 6) {
    		return -400001;
		}
    	
    	if(password.length() < 6) {
    		return -400002;
		}

        // A dedicated connection with presence and roster loading turned off, used only for
        // account creation and separate from the shared connection.
        ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT);
        config.setDebuggerEnabled(KFTools.APP_DEBUG);
        config.setSendPresence(false);		
        config.setRosterLoadedAtLogin(false);
        
        XMPPConnection connection = new XMPPConnection(config);

        try
        {
            connection.connect();
            AccountManager accountManager = new AccountManager(connection);
            accountManager.createAccount(username, password);
        }
        catch (Exception xee) {
            
            xee.printStackTrace();
            // Matches the exception's whole toString exactly, so an error whose text differs in
            // any way falls through to the generic branch.
            if(xee.toString().equals("conflict(409)")) {
            	// This code and -400004 return before the toast and the failure broadcast, leaving
            	// the caller to handle them.
            	return -400003;      	    	
            }
            
            if(xee.toString().equals("bad-request(400)")) {
            	return -400004;            	
            }
            
            //其他错误
            KFMainService.displayToast(xee.toString(), null, false);
            
            KFLog.d(xee.toString());
            
            connection.disconnect();
            
            // Listeners receive result=false only for the generic failure path; success broadcasts
            // true below.
            Intent i = new Intent("com.zaltetro.lib.action.XMPP.REGISTER_RESULT");
        	i.putExtra("result", false);
            context.sendBroadcast(i);

            return 0;
        }
        
        // The registration connection is dropped; logging in afterwards uses the service's own
        // connection.
        connection.disconnect();
        
        Intent i = new Intent("com.zaltetro.lib.action.XMPP.REGISTER_RESULT");
    	i.putExtra("result", true);
        context.sendBroadcast(i);

        return 1;
    }
    
    /**
     * 发送验证appkey信息
     */
    public void validateAppkey() {
    	
    	// Same guard in every request method: if the shared connection is missing, not connected
    	// or not authenticated, visitor login is started instead and the request is not kept or
    	// retried, so callers must ask again after login.
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	ValidateAppKeyPacket packet = new ValidateAppKeyPacket();
            connection.sendPacket(packet);
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    /**
     * 根据kefu账户，请求客服的在线状态信息
     * @param workgroupName
     */
    public void requestWorkgroupOnlineStatus(String workgroupName) {
    	
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
    		
        	// Only this method appends the workgroup domain suffix; the others send to the name
        	// exactly as given.
        	workgroupName = workgroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
        	
        	WorkgroupOnlineStatusPacket packet = new WorkgroupOnlineStatusPacket(workgroupName);
            connection.sendPacket(packet);
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    /**
     * 向客服工作组请求“常见问题”
     */
    public void requestFAQ(String workgroupName) {
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	RequestFAQSections packet = new RequestFAQSections(workgroupName);
            connection.sendPacket(packet);
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    public void requestFAQItems(String sectionId) {
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	RequestFAQSectionItems packet = new RequestFAQSectionItems(sectionId);
            connection.sendPacket(packet);
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    public void requestMenu(String workgroupName) {
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	RequestMenu packet = new RequestMenu(workgroupName);
            connection.sendPacket(packet);
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    public void joinChatSession(String sessionId, String fromJid) {
        if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	
        	// fromJid fills the constructor's kefuname slot, so it becomes the IQ recipient.
        	JoinChatSession packet = new JoinChatSession(sessionId, fromJid);
            connection.sendPacket(packet);
            
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }

    public void leaveChatSession(String sessionId, String kefuname, String fromJid) {
    	
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	
        	// fromJid is passed into the workgroup slot and ends up inside the exit extension.
        	ExitChatSession packet = new ExitChatSession(sessionId, kefuname, fromJid);
            connection.sendPacket(packet);
            
        } else {
        	KFAPIs.visitorLogin(context);
        }
    	
    }
    
    public void closeChatSession(String sessionId, String kefuname, String fromJid) {
    	
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	
        	CloseChatSession packet = new CloseChatSession(sessionId, kefuname, fromJid);
            connection.sendPacket(packet);
            
        } else {
        	KFAPIs.visitorLogin(context);
        }

    	
    }
    
    public void ackMessageReceived(String kefuName, String packetId, String sessionID) {
    	
    	if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
        	
        	// packetId names the message being acknowledged and goes into the extension; the IQ
        	// gets its own new ID.
        	AckMessageReceived packet = new AckMessageReceived(kefuName, packetId, sessionID);
            connection.sendPacket(packet);
            
        } else {
        	KFAPIs.visitorLogin(context);
        }
    }
    
    /**
     * SET request to the app message host carrying the user's appkey details in an answer
     * extension.
     */
    class ValidateAppKeyPacket extends IQ {
    	
    	public ValidateAppKeyPacket() {
    		super.setTo(KFAPIs.APPMSGSERVICE_HOST);
    		super.setType(IQ.Type.SET);
    		
    		// Packet ID is the local part of the user's JID plus ":" and Unix seconds, e.g. user
    		// "abc" at 1700 seconds gives "abc:1700"; two packets from one user within the same
    		// second share an ID.
    		String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
        	super.setPacketID(packetID);
        	
        	// The appkey is read from the username and sent twice, as both appkey and appkeydev.
        	super.addExtension(new ValidateAppkeyExtension(KFUtils.getAppkeyFromUsername(connection.getUser()),
        			KFUtils.getAppkeyFromUsername(connection.getUser()),
        			connection.getUser(),
        			KFMainService.CURRENT_WORKGROUP));
    	}

		@Override
		public String getChildElementXML() {
			// The query body is fixed with an empty kefu element; the request data travels in the
			// added extension.
			return "<query xmlns='urn:xmpp:appmsg:info:1'><kefu>" 
					+ "</kefu></query>";
		}
    }
    
    class ValidateAppkeyExtension extends DefaultPacketExtension {
    	
    	public ValidateAppkeyExtension(String appkey, String appkeydev, String user, String workgroup) {

			super("answer", KFAPIs.APPMSG_NS);
			
			super.element.append("<appkey>").append(appkey).append("</appkey>");
			super.element.append("<appkeydev>").append(appkeydev).append("</appkeydev>");
			super.element.append("<user>").append(user).append("</user>");
			super.element.append("<workgroup>").append(workgroup).append("</workgroup>");

			
		}
    	
    }
    
    class WorkgroupOnlineStatusPacket extends IQ {
    	
    	public WorkgroupOnlineStatusPacket(String workgroupName) {
    		super.setTo(workgroupName);
    		super.setType(IQ.Type.GET);
    		
    		String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
        	super.setPacketID(packetID);
        		
        	super.addExtension(new WorkgroupOnlineStatusExtension());   
    	}

		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:appmsg:workgroupmanage:1'><kefu>" 
					+ "</kefu></query>";
		}
    }
    
    class WorkgroupOnlineStatusExtension extends DefaultPacketExtension {
    	
    	/**
    	 * Never assigned elsewhere, so the answer element is always sent empty.
    	 */
    	String answer = "";
    	public WorkgroupOnlineStatusExtension() {

			super("answer", KFAPIs.APPMSG_NS);
			
			// Identifies the requester by full JID from the shared connection.
			super.element.append("<user>").append(connection.getUser()).append("</user>");
			super.element.append("<answer>").append(answer).append("</answer>");

			
		}
    	
    }
    
    /**
     * Requests FAQ sections by addressing the workgroup, with no extension payload.
     */
    class RequestFAQSections extends IQ {

		public RequestFAQSections(String workgroup) {
			
			super();
			
			super.setTo(workgroup);
			super.setType(IQ.Type.GET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:appmsg:info:1'><kefu>" 
					+ "</kefu></query>";
		}
    }
    
    /**
     * Sets no recipient, unlike the other packets; the section is named only in the extension.
     */
    class RequestFAQSectionItems extends IQ {

		public RequestFAQSectionItems(String sectionId) {
			
			super();
			
			super.setType(IQ.Type.GET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
			
			super.addExtension(new RequestFAQSectionItemsExtension(sectionId));
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:appmsg:info:1'><kefu>" 
					+ "</kefu></query>";
		}
    }
    
    class RequestFAQSectionItemsExtension extends DefaultPacketExtension {
    	
    	public RequestFAQSectionItemsExtension(String sectionId) {

			// The section ID is carried in an items element in the app message namespace.
			super("items", KFAPIs.APPMSG_NS);
			
			super.element.append("<sectionid>").append(sectionId).append("</sectionid>");

			
		}
    	
    }
    
    /**
     * Asks the agent addressed by kefuname to join the given session.
     */
    class JoinChatSession extends IQ {

		public JoinChatSession(String sessionid, String kefuname) {
			
			super();
			
			super.setTo(kefuname);
			super.setType(IQ.Type.SET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
			
			super.addExtension(new JoinChatSessionExtension(sessionid));
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:kefu:chat:assign:1'><kefu>" 
					+ "</kefu></query>";
		}
    }
    
    /**
     * Payload is a join element in the kefu namespace holding only the session ID.
     */
    class JoinChatSessionExtension extends DefaultPacketExtension {
    	
    	public JoinChatSessionExtension(String sessionid) {

			super("join", KFAPIs.KEFU_NS);
			
			super.element.append("<sessionid>").append(sessionid).append("</sessionid>");

			
		}
    	
    }
    
    /**
     * Sent to the agent; the session and workgroup go in the exit extension.
     */
    class ExitChatSession extends IQ {

		public ExitChatSession(String sessionid, String kefuname, String workgroup) {
			
			super();
			
			super.setTo(kefuname);
			super.setType(IQ.Type.SET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
			
	    	super.addExtension(new ExitChatSessionExtension(sessionid, workgroup));
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:kefu:chat:assign:1'><kefu>" 
					+ "</kefu></query>";
		}
		
		
    }
    
    /**
     * Exit payload pairs the session ID with the workgroup value given by the caller.
     */
    class ExitChatSessionExtension extends DefaultPacketExtension {
    	
    	public ExitChatSessionExtension(String sessionid, String workgroup) {

			super("exit", KFAPIs.KEFU_NS);
			super.element.append("<sessionid>").append(sessionid).append("</sessionid>");
			super.element.append("<workgroup>").append(workgroup).append("</workgroup>");			

			
		}
    	
    }
    
    /**
     * Mirrors ExitChatSession but attaches a close extension.
     */
    class CloseChatSession extends IQ {

		public CloseChatSession(String sessionid, String kefuname, String workgroup) {
			
			super();
			
			super.setTo(kefuname);
			super.setType(IQ.Type.SET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
			
	    	super.addExtension(new CloseChatSessionExtension(sessionid, workgroup));
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:kefu:chat:assign:1'><kefu>" 
					+ "</kefu></query>";
		}
		
		
    }
    
    class CloseChatSessionExtension extends DefaultPacketExtension {
    	
    	/**
    	 * Writes only the session ID into the close element.
    	 */
    	public CloseChatSessionExtension(String sessionid, String fromJid) {

			super("close", KFAPIs.KEFU_NS);
			super.element.append("<sessionid>").append(sessionid).append("</sessionid>");

			
		}
    	
    }
    
    /**
     * Requests the menu from the workgroup, identifying the app by the appkey taken from the
     * username.
     */
    class RequestMenu extends IQ {

		public RequestMenu(String workgroup) {
			
			super();
			
			super.setTo(workgroup);
			super.setType(IQ.Type.GET);
			
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);

	    	String appkey = KFUtils.getAppkeyFromUsername(connection.getUser());
	    	
	    	super.addExtension(new RequestMenuExtension(appkey));
		}
		
		@Override
		public String getChildElementXML() {
			// Unlike the other packets, the namespace comes from a constant shared with the menu
			// extension.
			return "<query xmlns='"+KFAPIs.APPMSG_MENU_NS+"'><kefu>" 
					+ "</kefu></query>";
		}
		
		
    }
    
    class RequestMenuExtension extends DefaultPacketExtension {
    	
    	public RequestMenuExtension(String appkey) {

			super("menu", KFAPIs.APPMSG_MENU_NS);
			super.element.append("<appkey>").append(appkey).append("</appkey>");

			
		}
    	
    }
    
    /**
     * Acknowledges a received message to the agent, naming the message ID and session.
     */
    class AckMessageReceived extends IQ {

		public AckMessageReceived(String kefuName, String packetId, String sessionID) {
			
			super();
			
			super.setTo(kefuName);
			super.setType(IQ.Type.SET);
	        
			String packetID = StringUtils.parseName(connection.getUser()) + ":" + System.currentTimeMillis() / 1000;
	    	super.setPacketID(packetID);
			
	    	super.addExtension(new AckMessageReceivedExtension(packetId, sessionID));
		}
		
		@Override
		public String getChildElementXML() {
			return "<query xmlns='urn:xmpp:kefu:chat:assign:1'><kefu>" 
					+ "</kefu></query>";
		}
		
		
    }
    
    class AckMessageReceivedExtension extends DefaultPacketExtension {
    	
    	public AckMessageReceivedExtension(String packetid, String sessionID) {

			// Ack payload carries the acknowledged packet ID and the session ID.
			super("ack", KFAPIs.KEFU_NS);
			super.element.append("<packetid>").append(packetid).append("</packetid>");
			super.element.append("<sessionid>").append(sessionID).append("</sessionid>");

			
		}
    	
    }
	
}
