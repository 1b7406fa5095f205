/*
 * Contract for judging whether the current OS is supported, given a DOM description.
 */
package com.g1.util;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.w3c.dom.Element;

public interface OSDetails {
	public boolean isSupportedOS(InstallerProxy ip, Element osElement) throws InstallException;	
}
