/*
 * Routes method calls from a message channel to native Android features: WeChat and Alipay sign-in
 * and payment, opening allow-listed URLs, document picking, device and process-exit diagnostics,
 * vendor settings screens, voice recording and playback, and push-notification engagement. The
 * route id given at construction picks one handler for the router's lifetime, and each handler
 * dispatches on the call's method name. A handler either answers the ResultCallback itself or
 * hands it to another component, such as a static holder or the document picker, to answer later.
 * Voice state lives in MediaHolder's static fields across calls, so stopRecording and
 * cancelRecording depend on an earlier startRecording. Names a handler does not recognise are
 * answered with notImplemented.
 */
package app.nativebridge;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import channel.ResultCallback;
import checks.Equality;
import collections.CollectionHelper;
import collections.ComponentListFactory;
import collections.DiagnosticSource;
import collections.EmptyLists;
import collections.EmptySets;
import collections.MapFactory;
import compat.AndroidCompat;
import messaging.MethodCallRequest;
import messaging.MethodHandler;
import platform.ProcessInfoReader;
import sequences.ExitStream;
import sequences.FilteredSequence;
import sequences.IsNull;
import sequences.MappedSequence;
import sets.SetFactory;
import settings.SettingsResult;
import tasks.AlipayPaymentTask;
import text.StringUtils;
import core.ValuePair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import top.galmetor.app.MainActivity;

public final class NativeMethodRouter implements MethodHandler {
    /**
     * Route ids passed by whoever builds the router; any value other than 0 to 6 reaches the
     * default branch of onMethodCall and is handled as push.
     */
    static final int WECHAT_AUTH = 0;
    static final int ALIPAY_AUTH = 1;
    static final int WECHAT_PAY = 2;
    static final int DOCUMENT_PICKER = 3;
    static final int OBSERVABILITY = 4;
    static final int OEM_SETTINGS = 5;
    static final int MEDIA = 6;

    /**
     * Final and set once, so one router instance always serves the same feature group.
     */
    public final int routeId;
    public final MainActivity activity;

    public NativeMethodRouter(MainActivity activity, int routeId) {
        this.routeId = routeId;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCallRequest call, ResultCallback result) {
        switch (routeId) {
            case WECHAT_AUTH:
                handleWeChatAuth(call, result);
                break;
            case ALIPAY_AUTH:
                handleAlipayAuth(call, result);
                break;
            case WECHAT_PAY:
                handleWeChatPay(call, result);
                break;
            case DOCUMENT_PICKER:
                handleDocumentPicker(call, result);
                break;
            case OBSERVABILITY:
                handleObservability(call, result);
                break;
            case OEM_SETTINGS:
                handleOemSettings(call, result);
                break;
            case MEDIA:
                handleMedia(call, result);
                break;
            default:
                // Every other route id serves the push channel.
                handlePush(call, result);
                break;
        }
    }

    private void handleWeChatAuth(MethodCallRequest call, ResultCallback result) {
        // Only "isAvailable" and "authorize" are handled; every other method name gets
        // notImplemented.
        if (call.method.equals("isAvailable")) {
            // The WeChat mobile app id is left empty in this build.
            String appId = StringUtils.trim("").toString();
            // A blank app id short-circuits before any WeChat API object is created, so
            // isAvailable answers false without querying the SDK.
            Boolean installed = StringUtils.isBlank(appId)
                    ? false
                    : WXAPIFactory.createWXAPI(activity, appId, true).isWXAppInstalled();
            result.success(installed);
        } else if (call.method.equals("authorize")) {
            String appId = StringUtils.trim("").toString();
            if (StringUtils.isBlank(appId)) {
                result.error("not_configured", "WECHAT_MOBILE_APP_ID is not configured", null);
            } else {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
                // The app is registered with the SDK before the install check and sendReq, both of
                // which use this same api object.
                api.registerApp(appId);
                if (!api.isWXAppInstalled()) {
                    result.error("not_installed", "WeChat is not installed", null);
                } else if (WeChatAuthHolder.callback != null) {
                    result.error("in_progress", "WeChat authorization is already in progress", null);
                } else {
                    // A fresh random state per request is stored in the holder next to the
                    // callback and sent in the request, so each authorization carries its own
                    // value.
                    String state = "sampleapp_mobile_" + UUID.randomUUID();
                    WeChatAuthHolder.callback = result;
                    WeChatAuthHolder.pendingState = state;
                    SendAuth.Req request = new SendAuth.Req();
                    request.scope = "snsapi_userinfo";
                    request.state = state;
                    // When sending succeeds the callback stays parked in the holder and is not
                    // answered here. On failure both holder fields are cleared so a later
                    // authorize is not blocked by in_progress.
                    if (!api.sendReq(request)) {
                        WeChatAuthHolder.callback = null;
                        WeChatAuthHolder.pendingState = null;
                        result.error("send_failed", "Failed to open WeChat authorization", null);
                    }
                }
            }
        } else {
            result.notImplemented();
        }
    }

    private void handleAlipayAuth(MethodCallRequest call, ResultCallback result) {
        // Only "open" is handled. It launches a browser solely for URLs that pass one of the two
        // allow-lists below.
        if (call.method.equals("open")) {
            String value = (String) call.argument("url");
            // A missing url argument parses as an empty string, which has no scheme, so both
            // checks fail and the call ends with invalid_url.
            Uri url = Uri.parse(value == null ? "" : value);
            // The authorization host must match exactly over https on the default port. For
            // example, a URL with port 8443 is refused. Path and query are not checked for this
            // host.
            boolean approvedExternal =
                    "https".equals(url.getScheme())
                            && "openauth.alipay.com".equals(url.getHost())
                            && (url.getPort() == -1 || url.getPort() == 443);
            // Exact paths of the legal pages. Matching is by set membership, so a trailing slash
            // or any other variant is refused.
            Collection legalPaths =
                    SetFactory.setOf(
                            new String[]{
                                    "/sampleapp/legal/user-agreement",
                                    "/sampleapp/legal/data-permissions",
                                    "/sampleapp/legal/privacy-policy"});
            // Legal pages are checked more strictly: no user info, a path from the set above, and
            // no query or fragment. For example, ".../privacy-policy?lang=en" is refused because
            // getQuery is non-null.
            boolean legalExternal =
                    "https".equals(url.getScheme())
                            && "sampleapp.example".equals(url.getHost())
                            && (url.getPort() == -1 || url.getPort() == 443)
                            && url.getUserInfo() == null
                            && legalPaths.contains(url.getPath())
                            && url.getQuery() == null
                            && url.getFragment() == null;
            if (approvedExternal || legalExternal) {
                // startActivity throws when no app can handle the VIEW intent. That is reported as
                // open_failed instead of escaping the handler.
                try {
                    Intent openIntent = new Intent(Intent.ACTION_VIEW, url);
                    activity.startActivity(openIntent);
                    result.success(null);
                } catch (Exception failure) {
                    result.error("open_failed", "No browser can open the authorization URL", null);
                }
            } else {
                result.error("invalid_url", "External browser URL is not allowed", null);
            }
        } else {
            result.notImplemented();
        }
    }

    private void handleWeChatPay(MethodCallRequest call, ResultCallback result) {
        // A missing provider becomes "", which matches neither "wechat" nor "alipay" and so falls
        // through to the false or not_configured branches.
        String value = (String) call.argument("provider");
        String provider = value == null ? "" : value;
        // Substitute for absent payload fields so every PayReq field is non-null. Blank values are
        // then caught by the completeness check below.
        String invalid = "";
        if (call.method.equals("isAvailable")) {
            boolean available;
            // WeChat availability needs both a non-blank app id and the app installed. Alipay is
            // reported available without any device check.
            if (provider.equals("wechat")) {
                String appId = StringUtils.trim("").toString();
                if (!StringUtils.isBlank(appId)) {
                    available = WXAPIFactory.createWXAPI(activity, appId, true).isWXAppInstalled();
                } else {
                    available = false;
                }
            } else if (provider.equals("alipay")) {
                available = true;
            } else {
                available = false;
            }
            result.success(available);
        } else if (call.method.equals("pay")) {
            // The payload may be missing entirely, so every field lookup below guards against a
            // null map.
            Map<String, Object> payload = (Map<String, Object>) call.argument("payload");
            if (provider.equals("wechat")) {
                String appId = StringUtils.trim("").toString();
                if (StringUtils.isBlank(appId)) {
                    result.error("not_configured", "WECHAT_MOBILE_APP_ID is not configured", null);
                } else {
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
                    api.registerApp(appId);
                    if (!api.isWXAppInstalled()) {
                        result.error("not_installed", "WeChat is not installed", null);
                    } else if (WeChatPayHolder.callback != null) {
                        result.error("in_progress", "WeChat payment is already in progress", null);
                    } else {
                        PayReq payment = new PayReq();
                        // Each field is read through toString, so a non-string value such as the
                        // number 42 becomes "42". An absent key becomes "".
                        Object raw = payload == null ? null : payload.get("appId");
                        String stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.appId = stringValue;
                        raw = payload == null ? null : payload.get("partnerId");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.partnerId = stringValue;
                        raw = payload == null ? null : payload.get("prepayId");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.prepayId = stringValue;
                        raw = payload == null ? null : payload.get("packageValue");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.packageValue = stringValue;
                        raw = payload == null ? null : payload.get("nonceStr");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.nonceStr = stringValue;
                        raw = payload == null ? null : payload.get("timestamp");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.timeStamp = stringValue;
                        raw = payload == null ? null : payload.get("sign");
                        stringValue = raw == null ? null : raw.toString();
                        if (stringValue == null) {
                            stringValue = invalid;
                        }
                        payment.sign = stringValue;
                        // The payload's appId must equal the configured id, and partnerId,
                        // prepayId, nonceStr, timeStamp and sign must be non-blank. packageValue
                        // is not part of this check.
                        if (!Equality.same(payment.appId, appId)
                                || StringUtils.isBlank(payment.partnerId)
                                || StringUtils.isBlank(payment.prepayId)
                                || StringUtils.isBlank(payment.nonceStr)
                                || StringUtils.isBlank(payment.timeStamp)
                                || StringUtils.isBlank(payment.sign)) {
                            result.error("invalid_payload", "WeChat payment payload is incomplete", null);
                        } else {
                            // The callback is parked before sendReq so it is already in the holder
                            // when the request goes out. It is cleared again only if sending
                            // fails, which also unblocks later payments.
                            WeChatPayHolder.callback = result;
                            if (!api.sendReq(payment)) {
                                WeChatPayHolder.callback = null;
                                result.error("send_failed", "Failed to open WeChat payment", null);
                            }
                        }
                    }
                }
            } else if (provider.equals("alipay")) {
                Object orderString = payload == null ? null : payload.get("orderString");
                String orderValue = orderString == null ? null : orderString.toString();
                if (orderValue == null) {
                    orderValue = invalid;
                }
                String order = orderValue;
                // The order string must be non-blank and at most 32 × 1024 = 32768 characters. For
                // example, a 32769-character string is refused as invalid_payload.
                if (StringUtils.isBlank(order) || order.length() > 32 * 1024) {
                    result.error("invalid_payload", "Alipay order string is invalid", null);
                } else if (AlipayCallbackHolder.pendingCallback != null) {
                    result.error("in_progress", "Alipay payment is already in progress", null);
                } else {
                    // One Alipay payment at a time: the callback is stored first, then
                    // AlipayPaymentTask runs on its own thread, so this handler returns without
                    // answering and the result comes later.
                    AlipayCallbackHolder.pendingCallback = result;
                    new Thread(new AlipayPaymentTask(2, activity, order)).start();
                }
            } else {
                result.error("not_configured", "Payment provider is not integrated", null);
            }
        } else {
            result.notImplemented();
        }
    }

    private void handleDocumentPicker(MethodCallRequest call, ResultCallback result) {
        // Both methods open the same picker and differ only in the boolean flag. The callback is
        // handed to DocumentPicker, which answers it.
        if (call.method.equals("pick")) {
            DocumentPicker.openPicker(activity, result, false);
        } else if (call.method.equals("pickRecoveryEvidence")) {
            DocumentPicker.openPicker(activity, result, true);
        } else {
            result.notImplemented();
        }
    }

    private void handleObservability(MethodCallRequest call, ResultCallback result) {
        String method = call.method;
        // Three methods: a coarse device bucket, reading recent process-exit diagnostics, and
        // acknowledging diagnostics so they are recorded as consumed.
        switch (method) {
            case "getDeviceBucket":
                // Tablet means a smallest screen width of at least 600 dp. For example, a 411 dp
                // phone is "phone".
                String formFactor =
                        activity.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
                int sdk = Build.VERSION.SDK_INT;
                // Bands are checked from the highest API down. For example, a tablet on API 34
                // gives "android-tablet-api33to34", and anything below 26 falls into "api24to25".
                String device = "android-" + formFactor + "-"
                        + (sdk >= 35 ? "api35plus"
                        : sdk >= 33 ? "api33to34"
                        : sdk >= 30 ? "api30to32" : sdk >= 26 ? "api26to29" : "api24to25");
                result.success(device);
                break;
            case "readPreviousExitDiagnostics":
                // Stays empty, and is still sent as success, below API 30 or when any step in the
                // try block throws.
                List diagnostics = EmptyLists.EMPTY;
                // Process exit history is only available from API 30.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Set consumed = EmptySets.EMPTY;
                    // Ids acknowledged earlier are read from the private store and copied, because
                    // the set returned by getStringSet must not be modified.
                    Set<String> stored = activity.getSharedPreferences("galmetor_native_observability", Context.MODE_PRIVATE)
                            .getStringSet("consumed_exit_diagnostic_ids", consumed);
                    Set storedCopy = stored != null ? CollectionHelper.toSet(stored) : null;
                    if (storedCopy != null) {
                        consumed = storedCopy;
                    }
                    // Look back seven days.
                    long cutoff = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;
                    try {
                        // Exit records for this package pass through a pipeline: a filter built on
                        // ExitTimestampFilter with the one-week cutoff, a mapping by
                        // ExitInfoMapper given the consumed ids, a filter built on IsNull, and a
                        // final mapping built on TimestampComparator before being collected into a
                        // list.
                        List exits = ProcessInfoReader.historicalExitReasons(
                                activity.getSystemService(ActivityManager.class), activity.getPackageName());
                        DiagnosticSource source = new DiagnosticSource(1, exits);
                        FilteredSequence recent = new FilteredSequence(source, true, new ExitTimestampFilter(cutoff));
                        MappedSequence mapped = new MappedSequence(recent, new ExitInfoMapper(consumed), 1);
                        FilteredSequence present = new FilteredSequence(mapped, false, new IsNull(1));
                        diagnostics = ExitStream.toList(new MappedSequence(present, new TimestampComparator(1), 0));
                    } catch (Exception ignored) {
                    }
                }
                result.success(diagnostics);
                break;
            case "ackPreviousExitDiagnostics":
                // A missing diagnosticIds argument becomes an empty iterable, so nothing is stored
                // and the call still succeeds.
                Iterable ids = (List) call.argument("diagnosticIds");
                Iterable candidates = ids == null ? EmptyLists.EMPTY : ids;
                ArrayList accepted = new ArrayList<>();
                for (Object candidate : candidates) {
                    String id = (String) candidate;
                    // Accepts "android:", 1 to 16 digits, a colon, then 1 to 4 digits. For
                    // example, "android:1234:5" passes, while "android:12" or "ios:1:1" is dropped
                    // without error.
                    Pattern pattern = Pattern.compile("^android:[0-9]{1,16}:[0-9]{1,4}$");
                    if (pattern.matcher(id).matches()) {
                        accepted.add(candidate);
                    }
                }
                // Storage is rewritten only when at least one id passed the pattern.
                if (!accepted.isEmpty()) {
                    SharedPreferences preferences = activity.getSharedPreferences("galmetor_native_observability", Context.MODE_PRIVATE);
                    Set consumed = EmptySets.EMPTY;
                    Set<String> stored = preferences.getStringSet("consumed_exit_diagnostic_ids", consumed);
                    Set storedCopy = stored != null ? CollectionHelper.toSet(stored) : null;
                    if (storedCopy != null) {
                        consumed = storedCopy;
                    }
                    // A LinkedHashSet merges stored and new ids, dropping duplicates while keeping
                    // stored ids ahead of new ones.
                    LinkedHashSet merged =
                            new LinkedHashSet<>(MapFactory.mapCapacity(consumed.size() + accepted.size()));
                    merged.addAll(consumed);
                    merged.addAll(accepted);
                    // The merged ids are sorted with TimestampComparator and the sorted list
                    // decides which ids survive the cap.
                    List sorted = CollectionHelper.sortedWith(merged, new TimestampComparator(0));
                    List kept = EmptyLists.EMPTY;
                    // Keep at most the first 100 ids of the sorted list.
                    if (100 < sorted.size()) {
                        ArrayList first = new ArrayList<>(100);
                        Iterator iterator = sorted.iterator();
                        int count = 0;
                        while (iterator.hasNext()) {
                            first.add(iterator.next());
                            if (++count == 100) {
                                break;
                            }
                        }
                        // A single kept id is wrapped through AndroidCompat.listOf. Any larger
                        // count reuses the list built above.
                        int size = first.size();
                        if (size != 0) {
                            if (size != 1) {
                                kept = first;
                            } else {
                                kept = AndroidCompat.listOf(first.get(0));
                            }
                        }
                    } else {
                        kept = CollectionHelper.toList(sorted);
                    }
                    // apply writes asynchronously, so the success answer below does not wait for
                    // the disk write.
                    preferences.edit().putStringSet("consumed_exit_diagnostic_ids", CollectionHelper.toSet(kept))
                            .apply();
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleOemSettings(MethodCallRequest call, ResultCallback result) {
        if (call.method.equals("open")) {
            // Each flag must be exactly Boolean.TRUE. A missing argument or a string "true" counts
            // as false, and the call then reports "blocked".
            boolean userInitiated = Equality.same(call.argument("userInitiated"), Boolean.TRUE);
            boolean consentGranted = Equality.same(call.argument("privacyConsentGranted"), Boolean.TRUE);
            boolean backgroundGranted = Equality.same(call.argument("backgroundLocationGranted"), Boolean.TRUE);
            if (!(userInitiated && consentGranted && backgroundGranted)) {
                result.success(SettingsResult.create(false, "blocked", "none"));
                return;
            }
            String manufacturer = Build.MANUFACTURER;
            String brand = Build.BRAND;
            // Manufacturer and brand are joined and lower-cased with Locale.ROOT, so matching does
            // not depend on the device locale's case rules.
            String deviceName = ((manufacturer == null ? "" : manufacturer) + " " + (brand != null ? brand : ""))
                    .toLowerCase(Locale.ROOT);
            String vendor;
            // Buckets are tested in this order and the first substring hit wins, so a device whose
            // brand contains "honor" lands in the huawei bucket.
            if (StringUtils.contains(deviceName, "huawei", false) || StringUtils.contains(deviceName, "honor", false)) {
                vendor = "huawei";
            } else if (StringUtils.contains(deviceName, "xiaomi", false)
                    || StringUtils.contains(deviceName, "redmi", false)) {
                vendor = "xiaomi";
            } else if (StringUtils.contains(deviceName, "oppo", false)
                    || StringUtils.contains(deviceName, "realme", false)
                    || StringUtils.contains(deviceName, "oneplus", false)) {
                vendor = "oppo";
            } else if (StringUtils.contains(deviceName, "vivo", false)
                    || StringUtils.contains(deviceName, "iqoo", false)) {
                vendor = "vivo";
            } else {
                vendor = "android";
            }
            // Vendor screens for auto-start and background management.
            List components = EmptyLists.EMPTY;
            switch (vendor) {
                case "huawei":
                    components = ComponentListFactory.listOf(new ComponentName[]{
                            new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                            new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity")});
                    break;
                case "xiaomi":
                    components = ComponentListFactory.listOf(new ComponentName[]{
                            new ComponentName("com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                            new ComponentName("com.miui.powerkeeper",
                                    "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")});
                    break;
                case "oppo":
                    components = ComponentListFactory.listOf(new ComponentName[]{
                            new ComponentName("com.coloros.safecenter",
                                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                            new ComponentName("com.oplus.safecenter",
                                    "com.oplus.safecenter.startupapp.StartupAppListActivity")});
                    break;
                case "vivo":
                    components = ComponentListFactory.listOf(new ComponentName[]{
                            new ComponentName("com.vivo.permissionmanager",
                                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                            new ComponentName("com.iqoo.secure",
                                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")});
                    break;
                default:
                    break;
            }
            // Vendor screens are tried in list order. A screen that fails to start moves on to the
            // next, and the first that starts ends the call with manufacturer_settings.
            for (ComponentName component : (List<ComponentName>) components) {
                Intent intent = new Intent().setComponent(component);
                try {
                    activity.startActivity(intent);
                } catch (Exception failure) {
                    continue;
                }
                result.success(SettingsResult.create(true, vendor, "manufacturer_settings"));
                return;
            }
            // Fall back to the app details screen, then to battery optimization settings.
            Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
            try {
                activity.startActivity(detailsIntent);
            } catch (Exception failure) {
                Intent batteryIntent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                try {
                    activity.startActivity(batteryIntent);
                } catch (Exception batteryFailure) {
                    // Only reached when both fallbacks throw: the call still succeeds, with false
                    // and "none".
                    result.success(SettingsResult.create(false, vendor, "none"));
                    return;
                }
                result.success(SettingsResult.create(true, vendor, "battery_optimization"));
                return;
            }
            result.success(SettingsResult.create(true, vendor, "app_details"));
        } else {
            result.notImplemented();
        }
    }

    private void handleMedia(MethodCallRequest call, ResultCallback result) {
        String parameter;
        MediaRecorder recorder;
        File outputFile;
        long durationMs;
        MediaPlayer newPlayer;
        String method = call.method;
        int methodType = -1;
        // The hashCode switch only narrows the candidates. The equals check confirms the name, so
        // any other string with a matching hash keeps -1 and gets notImplemented.
        switch (method.hashCode()) {
            case 1254365335:
                if (method.equals("cancelRecording")) {
                    methodType = 0;
                }
                break;
            case -1018136561:
                if (method.equals("stopRecording")) {
                    methodType = 1;
                }
                break;
            case 639215535:
                if (method.equals("startRecording")) {
                    methodType = 2;
                }
                break;
            case 705896509:
                if (method.equals("stopPlayback")) {
                    methodType = 3;
                }
                break;
            case 3443508:
                if (method.equals("play")) {
                    methodType = 4;
                }
                break;
        }
        switch (methodType) {
            case 0:
                // The holder is cleared before stopping, so the recording state is reset even if
                // stop throws.
                recorder = MediaHolder.recorder;
                MediaHolder.recorder = null;
                MediaHolder.startTimeMillis = 0L;
                try {
                    if (recorder != null) {
                        // MediaRecorder.stop throws a RuntimeException when no valid audio was
                        // captured. Cancelling ignores it, and release in finally still runs.
                        recorder.stop();
                    }
                } catch (RuntimeException ignored) {
                } finally {
                    if (recorder != null) {
                        recorder.release();
                    }
                }
                // The partial file is deleted and the call answers success even when nothing was
                // recording.
                if (MediaHolder.outputFile != null) {
                    MediaHolder.outputFile.delete();
                }
                MediaHolder.outputFile = null;
                result.success(null);
                break;
            case 1:
                recorder = MediaHolder.recorder;
                outputFile = MediaHolder.outputFile;
                if (recorder == null || outputFile == null) {
                    result.error("not_recording", "No voice recording is in progress", null);
                } else {
                    // The reported duration is floored at 1000 ms and later capped at two minutes.
                    // For example, 400 ms reports 1000 and 130000 ms reports 120000.
                    durationMs = System.currentTimeMillis() - MediaHolder.startTimeMillis;
                    if (durationMs < 1_000L) {
                        durationMs = 1_000L;
                    }
                    // The holder is cleared before stop, so a failing stop cannot leave a stale
                    // recorder that would make the next startRecording return in_progress.
                    MediaHolder.recorder = null;
                    MediaHolder.outputFile = null;
                    MediaHolder.startTimeMillis = 0L;
                    try {
                        recorder.stop();
                        recorder.release();
                        // A file that is missing or zero bytes long is deleted and reported as
                        // empty_recording instead of being returned.
                        if (outputFile.exists() && outputFile.length() > 0) {
                            String path = outputFile.getAbsolutePath();
                            // The answer carries the absolute cache path, the MIME type and the
                            // capped duration, so the caller can later pass the path to "play".
                            Map<String, Object> recording = MapFactory.mapOf(
                                    new ValuePair("path", path),
                                    new ValuePair("mimeType", "audio/mp4"),
                                    new ValuePair("durationMs", Math.min(durationMs, 2 * 60_000L)));
                            result.success(recording);
                        } else {
                            outputFile.delete();
                            result.error("empty_recording", "Voice recording is empty", null);
                        }
                    } catch (RuntimeException failure) {
                        recorder.release();
                        outputFile.delete();
                        result.error("recording_too_short", "Voice recording is too short", null);
                    }
                }
                break;
            case 2:
                // Only one recording at a time, tracked through the static holder.
                if (MediaHolder.recorder != null) {
                    result.error("in_progress", "Voice recording is already in progress", null);
                    break;
                }
                // The microphone permission is only checked, never requested, so the caller must
                // have obtained it before this call.
                if (AndroidCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO")
                        != PackageManager.PERMISSION_GRANTED) {
                    result.error("permission_denied", "Microphone permission is required", null);
                    break;
                }
                // Recordings go to a private_voice folder inside the app cache, which is also the
                // only tree that "play" accepts.
                File voiceDir = new File(activity.getCacheDir(), "private_voice");
                if (!voiceDir.exists() && !voiceDir.mkdirs()) {
                    result.error("storage_error", "Cannot create private voice cache", null);
                    break;
                }
                // A random file name keeps recordings from overwriting each other.
                outputFile = new File(voiceDir, "voice-" + UUID.randomUUID() + ".m4a");
                // From API 31 the recorder comes from WindowInsetsHelper.createMediaRecorder with
                // the activity. Older versions use the no-argument constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    recorder = WindowInsetsHelper.createMediaRecorder(activity);
                } else {
                    recorder = new MediaRecorder();
                }
                try {
                    // MediaRecorder needs this order: audio source, then output format, then
                    // encoder, and prepare before start. Reordering makes the calls throw
                    // IllegalStateException.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioEncodingBitRate(64000);
                    // At 64000 bit/s, two minutes is 64000 × 120 / 8 = 960000 bytes, so the
                    // duration limit is reached well before the 5 MiB (5242880 bytes) size limit.
                    recorder.setAudioSamplingRate(44100);
                    // Two minutes and 5 MiB at most.
                    recorder.setMaxDuration(120000);
                    recorder.setMaxFileSize(5242880L);
                    recorder.setOutputFile(outputFile.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    // The holder is filled only after start succeeds, so a failed start leaves no
                    // recording in progress.
                    MediaHolder.recorder = recorder;
                    MediaHolder.outputFile = outputFile;
                    MediaHolder.startTimeMillis = System.currentTimeMillis();
                    result.success(null);
                } catch (Exception failure) {
                    // On any setup failure the recorder is released and the empty file removed.
                    // The holder was never set, so no further cleanup is needed.
                    recorder.release();
                    outputFile.delete();
                    result.error("recording_failed", "Failed to start voice recording", null);
                }
                break;
            case 3:
                try {
                    // Stop errors are ignored, and the player is always released and cleared in
                    // finally. The call answers success even when nothing was playing.
                    if (MediaHolder.player != null) {
                        MediaHolder.player.stop();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (MediaHolder.player != null) {
                        MediaHolder.player.release();
                    }
                    MediaHolder.player = null;
                }
                result.success(null);
                break;
            case 4:
                parameter = (String) call.argument("path");
                String voicePath = parameter == null ? "" : parameter;
                File cacheDir;
                try {
                    // Canonical paths resolve ".." and symbolic links before the prefix check, so
                    // "cache/../shared_prefs/x" resolves outside the cache and is refused.
                    outputFile = new File(voicePath).getCanonicalFile();
                    cacheDir = activity.getCacheDir().getCanonicalFile();
                } catch (IOException failure) {
                    // An IOException from canonicalisation is rethrown unchecked and escapes the
                    // handler instead of producing an error answer.
                    throw sneakyThrow(failure);
                }
                // Only files inside the app's private cache may be played.
                if (!outputFile.exists() || !outputFile.getPath().startsWith(cacheDir.getPath() + File.separator)) {
                    result.error("invalid_path", "Voice file is outside the private cache", null);
                    break;
                }
                try {
                    try {
                        // Any earlier playback is stopped and released first, so at most one
                        // player is active.
                        if (MediaHolder.player != null) {
                            MediaHolder.player.stop();
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (MediaHolder.player != null) {
                            MediaHolder.player.release();
                        }
                        MediaHolder.player = null;
                    }
                    newPlayer = new MediaPlayer();
                    // Held at once, so the catch below also releases a player that fails to play.
                    MediaHolder.player = newPlayer;
                    newPlayer.setDataSource(outputFile.getAbsolutePath());
                    newPlayer.setOnCompletionListener(new PlayerCompletionListener());
                    // prepare is the synchronous variant and blocks the calling thread until the
                    // file is ready.
                    newPlayer.prepare();
                    newPlayer.start();
                    result.success(null);
                } catch (Exception failure) {
                    // Same cleanup as stopPlayback, applied to the player already stored in the
                    // holder, before reporting playback_failed.
                    try {
                        if (MediaHolder.player != null) {
                            MediaHolder.player.stop();
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (MediaHolder.player != null) {
                            MediaHolder.player.release();
                        }
                        MediaHolder.player = null;
                    }
                    result.error("playback_failed", "Failed to play voice message", null);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handlePush(MethodCallRequest call, ResultCallback result) {
        // The consent flag is read once for all methods, and it must be exactly Boolean.TRUE.
        boolean consentGranted = Equality.same(call.argument("privacyConsentGranted"), Boolean.TRUE);
        String method = call.method;
        switch (method) {
            case "isAvailable": {
                // Push is reported unavailable unconditionally. The consent flag is not consulted
                // for this method.
                result.success(false);
                break;
            }
            case "readOpenedNotification": {
                if (!consentGranted) {
                    result.error(
                            "privacy_consent_required",
                            "Push engagement requires privacy consent",
                            null);
                    break;
                }
                // Pending opened-notification events are stored as one JSON array string, and only
                // its first entry is read here.
                JSONObject pending = PushUtils.parseJsonArray(activity.getApplicationContext()
                        .getSharedPreferences("galmetor.mobile.push.open.v1", Context.MODE_PRIVATE)
                        .getString("pending", null)).optJSONObject(0);
                Map<String, Object> opened = null;
                if (pending != null) {
                    // The event id is trimmed and must pass PushUtils.isValidEventId. Otherwise
                    // the answer is null and the entry is left stored.
                    String eventId = StringUtils.trim(pending.optString("eventId")).toString();
                    if (PushUtils.isValidEventId(eventId)) {
                        // The deep link is trimmed and cut to 500 characters. A blank or stored null
                        // link (which optString reads as "null") is sent as null.
                        String deepLink = StringUtils.take(500,
                                StringUtils.trim(pending.isNull("deepLink") ? "" : pending.optString("deepLink")).toString());
                        opened = MapFactory.mapOf(
                                new ValuePair("eventId", eventId),
                                new ValuePair("deepLink", StringUtils.isBlank(deepLink) ? null : deepLink));
                    }
                }
                // A null answer means there is no usable pending event.
                result.success(opened);
                break;
            }
            case "ackOpenedNotification": {
                if (!consentGranted) {
                    result.error(
                            "privacy_consent_required",
                            "Push engagement requires privacy consent",
                            null);
                    break;
                }
                // A missing eventId becomes "", which is then checked by isValidEventId before any
                // storage is read.
                String value = (String) call.argument("eventId");
                String eventId = value == null ? "" : value;
                boolean acknowledged;
                if (!PushUtils.isValidEventId(eventId)) {
                    acknowledged = false;
                } else {
                    SharedPreferences preferences = activity.getApplicationContext()
                            .getSharedPreferences("galmetor.mobile.push.open.v1", Context.MODE_PRIVATE);
                    JSONArray pending = PushUtils.parseJsonArray(preferences.getString("pending", null));
                    JSONObject first = pending.optJSONObject(0);
                    // Only the oldest pending entry can be acknowledged.
                    if (first == null || !Equality.same(first.optString("eventId"), eventId)) {
                        acknowledged = false;
                    } else {
                        pending.remove(0);
                        // The shortened array is written back with apply, so the next
                        // readOpenedNotification sees what was the second entry.
                        preferences.edit().putString("pending", pending.toString()).apply();
                        acknowledged = true;
                    }
                }
                result.success(acknowledged);
                break;
            }
            // Both account methods share the same checks, and every branch here answers with an
            // error: consent, then PushUtils.isValidToken, then not_configured.
            case "bindAccount":
            case "unbindAccount": {
                String userId = (String) call.argument("userId");
                String account = userId == null ? "" : userId;
                if (!consentGranted) {
                    result.error("privacy_consent_required", "Push requires privacy consent", null);
                } else if (!PushUtils.isValidToken(account)) {
                    result.error(
                            "invalid_account", "Push account must be an opaque internal user id", null);
                } else {
                    result.error("not_configured", "TPNS is unavailable", null);
                }
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the compiler does not require
        // the checked exception to be declared. The method never returns, and its RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
