// Stand-in for the 9game (UC) game SDK entry point: init, login, logout, exit, pay and role data,
// with results delivered as events to registered receivers' @Subscribe methods on the main thread.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    // Billing stand-in: pay answers "unpaid" (event 8) unless a test sets this.
    private static volatile boolean paidForTest;

    private final CopyOnWriteArrayList<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile boolean inited;
    private volatile SDKParams lastRoleData;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null) {
            receivers.addIfAbsent(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
        Object gameParams = params == null ? null : params.get("gameParams");
        if (!(gameParams instanceof ParamInfo)) {
            post(2, "gameParams missing");
        } else if (((ParamInfo) gameParams).getGameId() <= 0) {
            post(2, "invalid gameId " + ((ParamInfo) gameParams).getGameId());
        } else {
            inited = true;
            post(1, null);
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Stands in for the sign-in UI: every login yields a new session id.
        post(4, UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(15, "exit");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(16, "cancel");
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.d(TAG, "pay: " + params);
        require(params, "accountId");
        String amount = require(params, "amount");
        require(params, "sign");
        try {
            if (new BigDecimal(amount).signum() <= 0) {
                throw new IllegalArgumentException("amount must be > 0: " + amount);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("amount is not a number: " + amount);
        }
        Object cpOrderId = params.get("cpOrderId");
        OrderInfo order = new OrderInfo(UUID.randomUUID().toString().replace("-", ""),
                cpOrderId == null ? null : cpOrderId.toString(), amount);
        post(paidForTest ? 7 : 8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Only keeps the last params and logs them, where the real 9game SDK reports the role data
        // to its own servers; getLastRoleData exists so that tests can read them back.
        lastRoleData = params;
        Log.d(TAG, "submitRoleData: " + params);
    }

    public SDKParams getLastRoleData() {
        return lastRoleData;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
        if (!inited) {
            throw new AliNotInitException("sdk not initialised");
        }
    }

    private static String require(SDKParams params, String key) {
        Object value = params == null ? null : params.get(key);
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value.toString();
    }

    private void post(final int event, final Object arg) {
        Log.d(TAG, "event " + event + ": " + arg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    if (m.getParameterTypes().length == 1) {
                        m.invoke(receiver, arg);
                    } else {
                        m.invoke(receiver);
                    }
                } catch (InvocationTargetException e) {
                    // A handler's own failure surfaces on the main thread, as it would in the app.
                    Throwable cause = e.getCause();
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
