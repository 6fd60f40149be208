/*
 * Chooses whether HTTPS should use the bundled certificate or a downloaded one, and downloads a
 * new one when neither matches the expiry date the server reports. The choice and the downloaded
 * certificate's expiry are kept in shared preferences under the keys below, so they persist across
 * launches. The file itself goes into the current activity's files directory under cerFileName.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import android.content.Context;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZTCerDownload {
    /**
     * This path is appended to the configured API base URL to form the download address.
     */
    private static String cerdownurl = "/sdk-plugins/server_sdk_example_com.cer";
    //当前证书替换时间
    public static String time = "2021-11-21";
    //证书名称
    public static String cerFileName = "server_sdk_example_com.cer";
    //证书有效期日期格式
    private static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    //是否用使用下载的证书
    private static String ISUSEDOWNLOADCER = "ISUSEDOWNLOADCER";
    //是否有下载证书
    private static String ISDOWNLOADCER = "ISDOWNLOADCER";
    //下载证书有效期
    private static String CER_EXP = "CER_EXP";

    public static boolean ISOPENCERVALIDITY = true;

    /**
     * @param ctx
     * @param cer_exp 最新证书有效期
     */
    public static void downloadCerFile(final Context ctx,final String cer_exp) {
        //本地下载证书有效期
        Date sp_cer_exp = TimeUtils.string2Date(getCerExp(ctx), DEFAULT_FORMAT);
        //内置证书有效期
        Date loacal_cer_exp = TimeUtils.string2Date(ZTCerDownload.time, DEFAULT_FORMAT);
        //最新证书有效期
        Date server_cer_exp = TimeUtils.string2Date(cer_exp, DEFAULT_FORMAT);

        // Three outcomes are tried in order: the bundled date equals the server date, so the
        // bundled certificate is used; else the stored date of an earlier download equals it, so
        // that file is reused without fetching; else a fresh download starts. Dates carry no time
        // part, so they compare by day. The stored date is null before any download, hence its
        // null check.
        if (loacal_cer_exp.compareTo(server_cer_exp) == 0) {//内置证书有效期与服务器证书有效期相同，使用内置证书
            ZTCerDownload.setIsUseDownloadCer(ctx, false);
        } else if (sp_cer_exp != null && sp_cer_exp.compareTo(server_cer_exp) == 0) {//下载证书有效期与服务器证书有效期相同，使用下载证书
            ZTCerDownload.setIsUseDownloadCer(ctx, true);
        } else {
            // All the work happens in onInterceptResponse, so the remaining callbacks are left
            // empty.
            ZTHttpService.download().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + ZTCerDownload.cerdownurl).setMainDo(false).enqueue(new ZTAsynCallback() {

                @Override
                public void onStart(Request request) {

                }

                @Override
                public void onFinish(Request request, boolean isSuccess) {

                }
                @Override
                public void onProgress(long currentBytes, long totalBytes, boolean done) {
                }

                @Override
                public boolean onInterceptResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        //储存下载文件的目录
                        File file = new File(IZTLibBase.getInstance().getActivity().getFilesDir(), ZTCerDownload.cerFileName);
                        ResponseBody body = response.body();
                        is = body.byteStream();
                        long total = body.contentLength();
                        // written beside the certificate in use and renamed over it when complete, so requests
                        // made meanwhile never read a partial file
                        File part = new File(file.getPath() + ".part");
                        fos = new FileOutputStream(part);
                        long sum = 0;
                        // Copies the body in 2048-byte chunks until read returns -1 at the end of
                        // the stream.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            int progress = (int) (sum * 1.0f / total * 100);
                        }
                        fos.flush();
                        fos.close();
                        part.renameTo(file);
                        //下载完成
                        ZTCerDownload.setCerExp(ctx, cer_exp);
                        ZTCerDownload.setIsUseDownloadCer(ctx, true);
                    } catch (Throwable ignored) {
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (Throwable ignored) {

                        }
                    }
                    // Returns true even after a failure, so this result never signals an error.
                    return true;
                }

                @Override
                public void onSuccess(Response response, ZTHttpBaseBean bean) {

                }

                @Override
                public void onSuccess(ZTHttpBaseBean bean) {

                }

                @Override
                public void onServerFailure(int errCode, String errInfo) {

                }

                @Override
                public void onNetFailure(Throwable t) {

                }
            });

        }
    }

    //证书替换
    /**
     * 是否用使用下载的证书
     *
     * @param ctx
     * @param isUseDownloadCer
     */
    public static void setIsUseDownloadCer(Context ctx, boolean isUseDownloadCer) {
        // downloadCerFile flips this flag between the bundled and the downloaded certificate.
        ZTSharedPrefs.putPair(ctx, ISUSEDOWNLOADCER, isUseDownloadCer);
    }
    public static boolean isUseDownloadCer(Context ctx) {
        return ZTSharedPrefs.getBoolean(ctx, ISUSEDOWNLOADCER);
    }
    /**
     * 是否有下载证书
     *
     * @param ctx
     * @param isDownloadCer
     */
    public static void setIsDownloadCer(Context ctx, boolean isDownloadCer) {
        // downloadCerFile never updates this flag; it changes only through this setter.
        ZTSharedPrefs.putPair(ctx, ISDOWNLOADCER, isDownloadCer);
    }
    public static boolean isDownloadCer(Context ctx) {
        return ZTSharedPrefs.getBoolean(ctx, ISDOWNLOADCER);
    }

    /**
     * 下载证书有效期
     *
     * @param ctx
     * @param cer_exp
     */
    public static void setCerExp(Context ctx, String cer_exp) {
        // Stored as the same yyyy-MM-dd text the server sent, so the next downloadCerFile call can
        // parse it with DEFAULT_FORMAT and compare it by day.
        ZTSharedPrefs.putPair(ctx, CER_EXP, cer_exp);
    }
    public static String getCerExp(Context ctx) {
        return ZTSharedPrefs.getString(ctx, CER_EXP);
    }

}
