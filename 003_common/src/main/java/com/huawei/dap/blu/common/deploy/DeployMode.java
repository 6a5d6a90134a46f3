package com.huawei.dap.blu.common.deploy;

/**
 * <p>
 * 部署方式
 * </p>
 */
public enum DeployMode{
	AUTODEPLOY("autodeploy"), MANUALDEPLOY("manualdeploy");
	
	private String deployMode;
	
	DeployMode(String deployMode){
		this.deployMode = deployMode;
	}
	
	
	/**
	 * 功  能: 返回DeployMode枚举值
	 * 参  数：@param deployMode
	 * 参  数：@return 
	 * 返  回：DeployMode
	 */
	public static DeployMode getDeployMode(String deployMode)
	{
		if(null == deployMode)
		{
			return null;
		}
		
		// Matching is exact and case-sensitive; a null or unknown string yields null instead of an
		// exception.
		for(DeployMode instance : DeployMode.values())
		{
			if(instance.deployMode.equals(deployMode))
			{
				return instance;
			}
		}
		
		return null;
	}
}
