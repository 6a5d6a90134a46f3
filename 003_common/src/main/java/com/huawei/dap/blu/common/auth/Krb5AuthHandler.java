/*
 * Authenticates HTTP requests by a user name and password taken from request headers, checked
 * against Kerberos through a JAAS password login. After a successful login a hash of the password
 * is cached per user, so later requests with the same credentials are accepted from that cache
 * until the entry is older than the validity set by init(). On a cache miss a per-user lock
 * serialises the Kerberos login, so concurrent requests for one user share one login. The JAAS
 * configuration is built in code, with an optional debug flag taken from the environment.
 */
package com.huawei.dap.blu.common.auth;

import com.huawei.dap.blu.common.exception.AuthException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Krb5AuthHandler 
{
	private static Logger logger = LoggerFactory.getLogger(Krb5AuthHandler.class);
	
	/**
	 * 登录时候用到的用户名和密码的key
	 */
	public static final String AUTH_USERNAME_KEY = "auth_username";
	public static final String AUTH_PASSWORD_KEY = "auth_password";
	public static final String EXKRB5_LOGINMODULE = "com.sun.security.auth.module.Krb5LoginModule";
	/**
	 * kerberos 登录module全名称
	 */
	private static final String KERBEROS_LOGIN_MODULE_NAME = EXKRB5_LOGINMODULE;

	/**
	 * kerberos 登录PWD模块名称
	 */
	private static final String PWD_CONFIG_NAME = "use_passwd";

	/**
	 * APP 本地配置名字
	 */
	public static final String APP_CONFIG_NAME = EXKRB5_LOGINMODULE;
	
	/**
	 * kerberos conf配置文件位置
	 */
	public static final String KRB5_CONF_PATH = System.getenv("KRB5_CONF_PATH");

    public static final String TYPE="kerberos";
    
    public static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String NEGOTIATE = "Negotiate";
    
    /**
     * 默认迭代次数
     */
    private static final int DEFAULT_ITERATE_TIMES = 1000;
    
    /**
     * validity of cached user info in milliseconds
     */    
       
    private static long validityMills = Long.MIN_VALUE;
    
    /**
     * store the user hashValue 
     */    
    private static ConcurrentHashMap<String, AuthInfo> userPasswordMap = new ConcurrentHashMap<String, AuthInfo>();
    
    /**
     * store the lock of each user
     */    
    private static ConcurrentHashMap<String, Lock> userLockMap = new ConcurrentHashMap<String, Lock>();
    
    /**
     * build map of krb config
     */
    private static final Map<String, String> basicJaasConfigMap = new HashMap<String, String>();
    
    /**
     * Sets a static field, so the last call applies to every instance. Example: init(300) gives
     * 300,000 ms; before any call the value is Long.MIN_VALUE, which makes every cached entry
     * expired, so each request does a full login.
     */
    public void init(int validityInSecond)
    {
    	validityMills = validityInSecond * 1000L;
    }
    
    /**
	 * kerberos Jaas login 同一个principal多线程场景加密算法
	 */
	private static final Sha384Crypter CRYPTER = new Sha384Crypter(DEFAULT_ITERATE_TIMES);

	/**
	 * Runs when the outer class is initialised, before LoginConfigurationPwd copies
	 * basicJaasConfigMap on first use, so the debug flag is already present for every login.
	 */
	static
	{
		// 获取jaas配置debug信息
		String jaasEnvVar = System.getenv("HADOOP_JAAS_DEBUG");
		if (jaasEnvVar != null && "true".equalsIgnoreCase(jaasEnvVar))
		{
			basicJaasConfigMap.put("debug", "true");
		}
	}

	public void destroy()
    {
    }


    public String getType() {
      return TYPE;
    }

    /**
     * Returns normally on success; throws AuthException for a null request, empty credentials or a
     * failed Kerberos login.
     */
    public void authenticate(HttpServletRequest request) throws AuthException
    {
        if(request == null){
            throw new AuthException("request can't be null!");
        }
        String userName = request.getHeader(AUTH_USERNAME_KEY);
        String password = request.getHeader(AUTH_PASSWORD_KEY);
        
        if(StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)){
            throw new AuthException("userName and password can't be empty!");
        }
        // Fast path without locking: an unexpired cached hash that matches the password accepts
        // the request at once.
        if (!AuthInfo.vertifyAuthInfo(userName, password)){
        	//不存在，需要加锁
        	userLockMap.putIfAbsent(userName,new ReentrantLock());
        	// putIfAbsent followed by get hands every thread waiting on this user the same lock
        	// while the entry is present.
        	Lock lock = userLockMap.get(userName);
        	try{
        		lock.lock();
        		//此处进行双重验证
        		if (!AuthInfo.vertifyAuthInfo(userName, password))
        		{
        			krb5Login(userName,password);
        			// Cached only after krb5Login returned without throwing, so a rejected
        			// password never enters the cache.
        			updateAuthInfo(userName,password);
        		}
        	} finally
        	{
        		lock.unlock();
        		// Dropped once used, so names that never log in again leave no lock behind.
        		userLockMap.remove(userName, lock);
        	}
        }
    }
    
    private void updateAuthInfo(String userName, String password)
    {
		// Replaces any older entry for the user, restarting its validity window.
		userPasswordMap.put(userName, new AuthInfo(password));
		logger.debug("update authInfo for user: " + userName);
	}

	/**
	 * authenticate ignores the returned context; only success or a thrown AuthException matters. A
	 * null name or password returns null without any login, and the LoginException detail is
	 * logged while the AuthException names only the user.
	 */
	private LoginContext krb5Login(String userName, String password) throws AuthException {
        
        if(null !=  userName && null !=  password)
        {
            Configuration loginConf = new LoginConfigurationPwd();
            
            try
            {
                logger.debug("User account login with password. User is " + userName);
                return doLogin(PWD_CONFIG_NAME,getUsernamePasswordHandler(userName,password),loginConf);
            }
            catch (LoginException e)
            {
                logger.error("Login failed.", e);
                throw new AuthException("login failed, username used:" + userName);                
            }
        }
        return null;
    } 
    
    /**
     * 返回用户名、密码回调函数
     */
    private static CallbackHandler getUsernamePasswordHandler(final String username, final String password)
    {
        return new CallbackHandler()
        {
            
            public void handle(Callback[] callback)
            {
                // Fills name and password callbacks; any other kind is logged and left unanswered
                // rather than failing here.
                for (int i = 0; i < callback.length; i++)
                {
                    if (callback[i] instanceof NameCallback)
                    {
                        NameCallback nameCallback = (NameCallback)callback[i];
                        nameCallback.setName(username);
                    }
                    else
                    {
                        if (callback[i] instanceof PasswordCallback)
                        {
                            PasswordCallback passCallback = (PasswordCallback)callback[i];
                            passCallback.setPassword(password.toCharArray());
                        }
                        else
                        {
                            logger.error("Unsupported Callback: " + callback[i].getClass().getName());
                        }
                    }
                }
            }
        };
    }

    private static LoginContext doLogin(String name, CallbackHandler callbackHandler,   Configuration config)
        throws LoginException
    {
        LoginContext login;
        // A fresh Subject per call keeps each login's credentials apart; login() throws
        // LoginException when Kerberos rejects them.
        login = new LoginContext(name, new Subject(), callbackHandler, config);
        login.login();
        return login;
    }

    private static class LoginConfigurationPwd extends Configuration
    {
        private static final Map<String, String> PWD_KERBEROS_OPTIONS = new HashMap<String, String>();

        private static final AppConfigurationEntry PWD_KERBEROS_LOGIN;

        /**
         * The three options before putAll can be overridden by the shared map, while
         * useTicketCache and krb5ConfFileName, put after it, always win. If KRB5_CONF_PATH is
         * unset, krb5ConfFileName maps to null.
         */
        static
        {
            // The keys come from the password alone, never from a keytab.
            PWD_KERBEROS_OPTIONS.put("useKeyTab", "false");
            PWD_KERBEROS_OPTIONS.put("storeKey", "true");
            PWD_KERBEROS_OPTIONS.put("refreshKrb5Config", "true");
            
         // 添加其它jaas配置项
            PWD_KERBEROS_OPTIONS.putAll(basicJaasConfigMap);
            
            PWD_KERBEROS_OPTIONS.put("useTicketCache", "false");
            PWD_KERBEROS_OPTIONS.put("krb5ConfFileName", KRB5_CONF_PATH);
            PWD_KERBEROS_LOGIN =
                new AppConfigurationEntry(APP_CONFIG_NAME,
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                    PWD_KERBEROS_OPTIONS);
        }

        private static final AppConfigurationEntry[] SIMPLE_CONF = new AppConfigurationEntry[] {PWD_KERBEROS_LOGIN};

        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String appName)
        {
            // Only "use_passwd", the name krb5Login passes to doLogin, gets the Kerberos entry;
            // any other name gets an empty array.
            if (PWD_CONFIG_NAME.equals(appName))
            {
                return SIMPLE_CONF;
            }
            else
            {
                return new AppConfigurationEntry[0];
            }
        }
    }
    
    /**
     * UserAuthInfo class.
     */
    public static class AuthInfo
    {
        
    	private String hashValue = null;
        
        private long lastUpdateTime = Long.MIN_VALUE;
        
        /**
         * If hashing throws, hashValue stays null and vertifyAuthInfo treats the entry as a miss,
         * so the user logs in again.
         */
        public AuthInfo(String password)
        {
            hashValue = calHashValue(password); 
            lastUpdateTime = System.currentTimeMillis();
        }
        
        private boolean isExpired()
        {
        	// Expired only when the age is strictly greater than the validity: with 300,000 ms, an
        	// entry exactly 300,000 ms old still counts as valid.
        	if (System.currentTimeMillis() - lastUpdateTime > validityMills)
        	{
        		return true;
        	}
        	else
        	{
        		return false;
        	}
        }
        
        private static boolean vertifyAuthInfo(String username, String password) throws AuthException {
        	AuthInfo authInfoVertified = userPasswordMap.get(username);
        	if (authInfoVertified == null || authInfoVertified.isExpired() || authInfoVertified.hashValue == null)
        	{
        		return false;
        	}
        	else
        	{
        		// A changed password fails this check and leads to a new login, which overwrites
        		// the entry if it succeeds.
        		return CRYPTER.validate(password,authInfoVertified.hashValue);
        	}
        }
        
        private static String calHashValue(String password) {
        	try
        	{
        		return CRYPTER.encrypt(password);
        	}
        	catch(Exception e)
        	{
        		// Only the message is logged, and null is stored as the hash.
        		logger.error("Exception catched when calculating the hash: " + e.getMessage());
        		return null;
        	}
        }
    }

}
