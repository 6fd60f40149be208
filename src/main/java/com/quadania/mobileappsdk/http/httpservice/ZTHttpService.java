/*
 * Owns the one OkHttpClient shared by the core and the data SDK. sBaseClient supplies the
 * timeouts, pool and threads. sClient is derived from it with the domain DNS and, when a
 * downloaded certificate is in use, an extra trust manager. sCertState records which certificate
 * state sClient was built for. Every getHttpClient call compares the current state with that
 * record and rebuilds only when they differ. These fields are written only inside synchronized
 * methods or the private builder those methods call.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.app.Application;
import android.content.Context;

import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口：get()/post()/download()得到请求builder，所有请求共用一个OkHttpClient。
 * <ul>
 * <li>域名解析：服务器列表（ZTDomainSwitch）中开启IP通道的域名解析为列表中的IP，列表无可用IP时走系统DNS；
 * 其他域名走系统DNS。URL、SNI、证书校验和Host仍使用域名。</li>
 * <li>证书：信任系统CA；ZTCerDownload.ISOPENCERVALIDITY开启、标记使用下载证书且下载的证书文件能解析为X.509时，
 * 也信任该证书。证书状态变化后重建client。</li>
 * </ul>
 */
public class ZTHttpService {

    private static final String TAG = "ZTHttpService";

    /**
     * Used only when no base client was passed to initZtHttpClient; a passed client keeps its own
     * timeouts.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_WRITE_TIMEOUT_SECONDS = 20;
    /**
     * Marker state meaning only system CAs are trusted.
     */
    private static final String PLATFORM_TRUST = "platform";

    /**
     * volatile because getApplication reads it without the class lock.
     */
    private static volatile Application sApplication;
    /** 外部传入或首次创建的基础client，重建时由它派生（共用连接池和线程） */
    private static OkHttpClient sBaseClient;
    private static OkHttpClient sClient;
    /** sClient对应的证书状态 */
    private static String sCertState;

    /**
     * 初始化：保存Application，采用传入的client（为null时使用默认配置）。可重复调用，不抛异常。
     */
    public static synchronized void initZtHttpClient(OkHttpClient client, Application application) {
        try {
            if (application != null) {
                sApplication = application;
            }
            // A new base client clears sClient, so the next getHttpClient derives from it; passing
            // the same client again keeps the client already built.
            if (client != null && client != sBaseClient) {
                sBaseClient = client;
                sClient = null;
            }
            // Builds the client right away, so an unreadable certificate file is logged at init
            // rather than on the first request.
            getHttpClient(null);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "initZtHttpClient: " + e);
        }
    }

    public static Context getApplication() {
        if (sApplication != null) {
            return sApplication;
        }
        // Falls back to Utils.getApp(), or null when that throws; a null context makes certState
        // choose platform trust.
        try {
            return Utils.getApp();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 共用的OkHttpClient（数据SDK通过反射取得）。host不影响结果：域名和证书规则对所有请求一致。
     */
    public static synchronized OkHttpClient getHttpClient(String host) {
        Context ctx = getApplication();
        String state = certState(ctx);
        // Example: the certificate file is replaced by one of a different length, so the state
        // string changes. The next call then builds a new client, while callers that already hold
        // the old client keep using it.
        if (sClient == null || !state.equals(sCertState)) {
            sClient = buildClient(ctx, state);
            sCertState = state;
        }
        return sClient;
    }

    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    /**
     * 下载：GET请求，由回调在onInterceptResponse中读取应答体。
     */
    public static ZTGetBuilder download() {
        return new ZTGetBuilder();
    }

    private static OkHttpClient buildClient(Context ctx, String state) {
        // The default base client is created lazily under the class lock and reused for every
        // rebuild.
        if (sBaseClient == null) {
            sBaseClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        OkHttpClient.Builder builder = sBaseClient.newBuilder().dns(new DomainDns());
        // ctx is non-null here, because certState returns platform for a null context.
        if (!PLATFORM_TRUST.equals(state)) {
            X509Certificate cert = readCertificate(new File(ctx.getFilesDir(), ZTCerDownload.cerFileName));
            // When the file cannot be parsed or the TLS setup fails, the client keeps platform
            // trust. sCertState still records the file state, so no rebuild is tried until the
            // file changes.
            if (cert != null) {
                try {
                    X509TrustManager trustManager = new CertTrustManager(platformTrustManager(), cert);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                    GiantSDKLog.getInstance().d(TAG, "使用下载的证书: " + cert.getSubjectX500Principal());
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().e(TAG, "下载的证书不可用: " + e);
                }
            }
        }
        return builder.build();
    }

    /**
     * 证书状态：不使用下载证书时为"platform"，否则为证书文件的修改时间和长度（文件变化即重建client）。
     */
    private static String certState(Context ctx) {
        try {
            // The switch and the flag are checked before the file system is touched.
            if (ctx == null || !ZTCerDownload.ISOPENCERVALIDITY || !ZTCerDownload.isUseDownloadCer(ctx)) {
                return PLATFORM_TRUST;
            }
            File file = new File(ctx.getFilesDir(), ZTCerDownload.cerFileName);
            if (!file.isFile()) {
                return PLATFORM_TRUST;
            }
            // Modification time and length together stand for the file; its content is not read
            // here.
            return "file:" + file.lastModified() + ":" + file.length();
        } catch (Throwable e) {
            return PLATFORM_TRUST;
        }
    }

    /**
     * 读取X.509证书（DER或PEM），不能解析时返回null（例如下载时保存了错误页面）。
     */
    private static X509Certificate readCertificate(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // generateCertificate takes the first certificate in the stream, so a file holding
            // several contributes only the first.
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            return cert instanceof X509Certificate ? (X509Certificate) cert : null;
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "证书文件无法解析，忽略: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "系统证书不可用: " + e);
        }
        // A null result is passed on to CertTrustManager, which then trusts servers only through
        // the downloaded certificate and refuses every client check.
        return null;
    }

    /**
     * 服务器列表中的域名解析为列表中的IP（按顺序），列表没有可用IP时走系统DNS。
     */
    static final class DomainDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            ZTDomainSwitch domainSwitch = ZTDomainSwitch.getInstance();
            if (hostname != null && domainSwitch.isOpenIpSwitch(hostname)) {
                List<InetAddress> addresses = new ArrayList<InetAddress>();
                for (String ip : domainSwitch.getIpList(hostname)) {
                    try {
                        // A literal IP parses without a lookup, and getByAddress then attaches the
                        // hostname, so certificate and Host checks still use the domain.
                        InetAddress literal = InetAddress.getByName(ip.trim());
                        addresses.add(InetAddress.getByAddress(hostname, literal.getAddress()));
                    } catch (Throwable e) {
                        // A bad entry, including a null one that fails at trim, is skipped instead
                        // of failing the whole lookup.
                        GiantSDKLog.getInstance().e(TAG, "ip ignored: " + hostname + " " + ip);
                    }
                }
                if (!addresses.isEmpty()) {
                    return addresses;
                }
            }
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * 信任系统CA，或信任链中含有（或由其签发）下载的证书。
     */
    static final class CertTrustManager implements X509TrustManager {
        private final X509TrustManager platform;
        private final X509Certificate cert;

        CertTrustManager(X509TrustManager platform, X509Certificate cert) {
            this.platform = platform;
            this.cert = cert;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (platform == null) {
                throw new CertificateException("no client trust");
            }
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The platform's exception is kept so that, when the chain also fails the
            // downloaded-certificate test, the caller sees the original reason.
            CertificateException failure = null;
            if (platform != null) {
                try {
                    platform.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    failure = e;
                }
            }
            if (chainedToCert(chain)) {
                return;
            }
            throw failure != null ? failure : new CertificateException("服务器证书不受信任");
        }

        private boolean chainedToCert(X509Certificate[] chain) {
            if (chain == null || chain.length == 0) {
                return false;
            }
            try {
                // Only the leaf's validity dates are checked, and a leaf outside them fails the
                // whole test.
                chain[0].checkValidity();
                byte[] pinned = cert.getEncoded();
                // Example: chain [leaf, intermediate] and a downloaded root that signed the
                // intermediate. At i=0 the leaf neither equals the root nor is signed by it, so
                // the leaf is verified against the intermediate's key. At i=1 the intermediate is
                // signed by the root, and the chain is accepted.
                for (int i = 0; i < chain.length; i++) {
                    if (Arrays.equals(chain[i].getEncoded(), pinned)) {
                        return true;
                    }
                    try {
                        chain[i].verify(cert.getPublicKey());
                        return true;
                    } catch (Exception notIssuedByCert) {
                        // 继续沿链向上
                    }
                    if (i + 1 < chain.length) {
                        // A broken link between neighbouring certificates throws and rejects the
                        // chain.
                        chain[i].verify(chain[i + 1].getPublicKey());
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] issuers = platform != null ? platform.getAcceptedIssuers() : new X509Certificate[0];
            X509Certificate[] all = Arrays.copyOf(issuers, issuers.length + 1);
            all[issuers.length] = cert;
            return all;
        }
    }
}
