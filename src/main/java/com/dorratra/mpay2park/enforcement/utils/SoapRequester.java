/*
 * Runs one SOAP 1.1 call at a time on a background daemon thread using ksoap2. callSoap stores the
 * method name, properties and headers in fields, marks the requester busy and starts a thread that
 * builds the request, sends it with HttpTransportSE to the url and reports to the SoapCallback,
 * then clears busy. Callback methods run on that worker thread, not on the caller's thread. The
 * envelope is created once and reused by later calls.
 */
package com.dorratra.mpay2park.enforcement.utils;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapRequester {
    private String namespace;
    private String url;
    private int timeout;
    
    private SoapCallback soapCallback;
    private SoapSerializationEnvelope envelope;
    private SoapObject soapObject;
    private HttpTransportSE httpTransport;
    private Runnable runnable;
    
    private List<PropertyInfo> properties;
    private List<?> headers;
    
    private boolean isBusy;
    private Thread thread;
    
    private String name;
    
    public SoapRequester(String url, String namespace) {
        this.url = url;
        this.namespace = namespace;
        // -1 means no timeout is passed, so HttpTransportSE is built without one (see the timeout
        // > 0 check).
        timeout = -1;
        
        initRunnable();
        setBusy(false);
    }
    
    private void initRunnable() {
        if(runnable == null) {
            runnable = new Runnable() {
                
                @Override
                public void run() {
                    if(envelope == null) {
                        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                    }
                    soapObject = new SoapObject(namespace, name);
                    
                    if(properties != null && properties.size() > 0) {
                        for(PropertyInfo item : properties) {
                            soapObject.addProperty(item);
                        }
                    }
                    
                    envelope.setOutputSoapObject(soapObject);
                    
                    if(timeout > 0) {
                        httpTransport = new HttpTransportSE(url, timeout);
                    }
                    else {
                        httpTransport = new HttpTransportSE(url);
                    }
                    
                    try {
                        if(headers == null) {
                            // The method name is also passed as the SOAP action.
                            httpTransport.call(name, envelope);
                        }
                        else {
                            httpTransport.call(name, envelope, headers);
                        }
                        
                        if(soapCallback != null) {
                            soapCallback.response(envelope);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        
                        if(soapCallback != null) {
                            soapCallback.error(e.getMessage());
                        }
                    }
                    
                    // Busy is cleared only after the callback returns, so a new call made from
                    // inside response() or error() is rejected as busy.
                    setBusy(false);
                }
            };
        }
    }
    
    public void call(String name, List<PropertyInfo> properties) {
        callSoap(name, properties, null);
    }
    
    public void call(String name, List<PropertyInfo> properties, List<?> headers) {
        callSoap(name, properties, headers);
    }
    
    private void callSoap(String name, List<PropertyInfo> properties, List<?> headers) {
        // Example: an empty url, a null name or a call still running sends an error to the
        // callback and starts no thread. Only url is checked for length, so an empty namespace
        // passes.
        if(url == null || url.length() <= 0 || namespace == null || name == null || isBusy()) {
            if(soapCallback != null) {
                soapCallback.error(getClass().getName()+"-> Incorrect call parametrs or busy");
            }
            return;
        }
        
        this.name = name;
        this.properties = properties;
        this.headers = headers;
        
        // A new thread is needed for each call because a Thread cannot be started twice.
        thread = new Thread(runnable);
        thread.setDaemon(true);
        
        // Busy is set before start, so a second call from the caller's thread is rejected at once.
        setBusy(true);
        thread.start();
    }
    
    /**
     * Synchronized so that the flag written on the worker thread is seen by the caller's thread in
     * isBusy.
     */
    private synchronized void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }
    
    public synchronized boolean isBusy() {
        return isBusy;
    }
    
    public String getNamespace() {
        return namespace;
    }
    
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public void setSoapCallback(SoapCallback soapCallback) {
        this.soapCallback = soapCallback;
    }
    
    /**
     * Interrupts a worker that is still running and resets every field, including the busy flag.
     */
    public void destroy() {
        if(thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        
        url = null;
        namespace = null;
        timeout = -1;
        
        soapCallback = null;
        envelope = null;
        soapObject = null;
        httpTransport = null;
        runnable = null;
        
        properties = null;
        headers = null;
        
        isBusy = false;
        thread = null;
    }
    
    public interface SoapCallback {
        public void response(SoapSerializationEnvelope envelope);
        public void error(String message);
    }
}
