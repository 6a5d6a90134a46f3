package com.huawei.dap.blu.common.auth;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * JAAS configuration mapping each application name to its entries in insertion order. The map is
 * not synchronized.
 */
class KrbConfiguration extends Configuration {
    /**
     * Mapping between application name and Kerberos login module list.
     */
    private Map<String, List<AppConfigurationEntry>> loginMondules = 
            new HashMap<String, List<AppConfigurationEntry>>();
    
    /**
     * Getting the login moldule list by an application name.
     * @param name the application name
     * @return loginMondules Kerberos login module list
     * @see javax.security.auth.login.Configuration#getAppConfigurationEntry(java.lang.String)
     */
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        String    applicationName;
        
        // A null name looks up the entries registered under EXKRB5_LOGINMODULE.
        if (name != null) {
            applicationName = name;
        } else {
            applicationName = Krb5AuthHandler.EXKRB5_LOGINMODULE;
        }
        
        // Returns null, not an empty array, when nothing is registered for the name.
        AppConfigurationEntry[] reValue = null;
        
        List<AppConfigurationEntry> appCfgEntrys = loginMondules.get(applicationName);
        if (appCfgEntrys != null) {
            reValue = appCfgEntrys.toArray(new AppConfigurationEntry[appCfgEntrys.size()]);
        }
        
        return reValue;        
    }

    /**
     * Adding a entry for login moldule list.
     * @param name the name of an entry
     * @param appCfgEntry the correspont login moldule with the name
     */
    public void addAppConfigurationEntry(String name, AppConfigurationEntry appCfgEntry) {
        // Entries accumulate, so adding under an existing name appends rather than replaces.
        if (name == null || appCfgEntry == null) {
            throw new IllegalArgumentException("Arguments shouldn't be null! name=[" + name + "], appCfgEntry=[" + appCfgEntry +"]" );
        }
        
        List<AppConfigurationEntry> appCfgEntrys = loginMondules.get(name);
        if (appCfgEntrys == null) {
            appCfgEntrys = new LinkedList<AppConfigurationEntry>();
            appCfgEntrys.add(appCfgEntry);
            loginMondules.put(name, appCfgEntrys);
        } else {
            appCfgEntrys.add(appCfgEntry);
        }
    }
}
