/*
 * Servlet filter that protects requests with Kerberos Negotiate authentication unless they qualify
 * for a bypass. init loads ContainerConfig and, on success, creates the auth handler and reads the
 * container IP that identifies local callers. doFilter then either passes bypassed requests
 * straight on or authenticates the rest, answering 401 on failure.
 */
package com.huawei.dap.blu.common.io;

import com.huawei.dap.blu.common.auth.Krb5AuthHandler;
import com.huawei.dap.blu.common.config.ContainerConfig;
import com.huawei.dap.blu.common.exception.AuthException;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestFilter implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestFilter.class);
    /**
     * 600 is the only value validity ever takes; validity stays 0 when the config fails to load.
     */
    private static final int DEFAULT_VALIDITY = 10 * 60;
    private static final String SDK_CLIENT = "sdk_client";

    private int validity;
    private String localHost;

    // Kerberos Authentication Handler
    private Krb5AuthHandler authHandler;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.debug("[RequestFilter] enter init request filter");

        ContainerConfig containerConfig = ContainerConfig.getInstance();
        boolean loadSucc = containerConfig.load();
        if (loadSucc) {
            this.validity = DEFAULT_VALIDITY;
            this.authHandler = new Krb5AuthHandler();
            authHandler.init(this.getValidity());
            this.localHost = ContainerConfig.getInstance().getStrProp("container.ip");
        } else {
            LOGGER.error("[RequestFilter] load ContainerConfig failed!");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        LOGGER.debug("\n[RequestFilter] request=" + httpRequest.getRequestURL());

        // The SDK header is trusted only from the local host, where it also opens the service check.
        if (isLocalRequest(request) && (!isServiceRequest(request) || isSDKRequest(request))
            || Objects.equals(httpRequest.getAttribute("blu-authenticated"), Boolean.TRUE)) {
            // Reached when the request comes from localHost and either is not for /sgp or carries
            // sdk_client=true, or when the blu-authenticated attribute is TRUE; && binds before
            // ||, so the attribute alone is enough.
            LOGGER.debug("[RequestFilter] this is a localRequest or SDK request.");
            filterChain.doFilter(request, response);
            return;
        }

        try {
            // When init failed to load the config, authHandler stays null, so every request that
            // is not bypassed gets a 401 here.
            if (authHandler == null) {
                throw new AuthException("no authentication handler, ContainerConfig failed to load");
            }
            authHandler.authenticate(httpRequest);
            filterChain.doFilter(request, response);
        } catch (AuthException ex) {
            // On failure the filter answers 401 with a Negotiate challenge and does not continue
            // the chain, so the request stops here.
            LOGGER.warn("[RequestFilter] Authentication exception: " + ex.getMessage());
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            httpResponse.setHeader("WWW-Authenticate", "Negotiate");
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    @Override
    public void destroy() {
        if (authHandler != null) {
            authHandler.destroy();
            // Cleared so that a later doFilter answers 401 instead of using a destroyed handler.
            authHandler = null;
        }
    }

    public int getValidity() {
        return validity;
    }

    /**
     * check if it is from local.
     */
    private boolean isLocalRequest(ServletRequest request) {
        // If the config failed to load, localHost is null and StringUtils.equals is false for any
        // non-null remote address, so no request counts as local.
        return StringUtils.equals(localHost, request.getRemoteAddr());
    }

    /**
     * check if it is from SDK.
     */
    private boolean isSDKRequest(ServletRequest request) {
        // The header value must be exactly the lowercase string true.
        return StringUtils.equals("true", ((HttpServletRequest) request).getHeader(SDK_CLIENT));
    }

    /**
     * check if it is from Service Check, whose servlet path is "/sgp".
     */
    private boolean isServiceRequest(ServletRequest request) {
        return StringUtils.equals("/sgp", ((HttpServletRequest) request).getServletPath());
    }
}
