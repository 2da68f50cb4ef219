package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.debug.LogSettingsListener;
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 디버그 모드를 제어하는 클래스
 */
final class DebugModeManager extends AbstractLaunchingInfoListener {

    /**
     * Default applied by the constructor.
     */
    public static final boolean ENABLED = false;

    private final AtomicBoolean enabled = new AtomicBoolean(false);
    private final Set<LogSettingsListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Creating a manager writes this default into GamebaseSystemInfo, overwriting any earlier
     * debug flag. No listeners exist yet, so none are notified.
     */
    public DebugModeManager() {
        // 기본값
        setEnabled(ENABLED);
    }

    /**
     * 디버그 모드 여부를 반환한다.
     *
     * @return 활성화 여부
     */
    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * 디버그 모드를 활성화 / 비활성화 한다.
     * <br/>
     * 활성화 / 비활성화 시 {@link LogSettingsListener#onDebugModeChanged(boolean)} 이 호출된다.
     *
     * @param enabled 활성화 여부
     */
    public void setEnabled(boolean enabled) {
        // Listeners are notified on every call, even when the value does not change.
        this.enabled.set(enabled);
        GamebaseSystemInfo.getInstance().setDebugMode(enabled);
        notifyListeners(enabled);
    }

    /**
     * 디버그 모드 활성화 / 비활성화 변경 이벤트를 수신하는 리스너등록
     * <br/>
     * {@link DebugModeManager#setEnabled(boolean)} 호출 시 리스너의 콜백 메서드가 호출된다.
     *
     * @param listener 등록할 리스너 {@link LogSettingsListener}
     */
    public void addListener(@NonNull LogSettingsListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 등록된 디버그 모드 활성화 / 비활성화 변경 이벤트를 수신하는 리스너 삭제
     *
     * @param listener 삭제할 리스너 {LogSettingsListener}
     * @see DebugModeManager#addListener(LogSettingsListener)
     */
    public void removeListener(@NonNull LogSettingsListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * 등록된 디버그 모드 활성화 / 비활성화 변경 이벤트를 수신하는 리스너 전체 삭제
     */
    public void clearListeners() {
        listeners.clear();
    }

    public void notifyListeners(boolean enabled) {
        // Iterates a snapshot, so a listener may remove itself inside its callback.
        for (LogSettingsListener listener : listeners) {
            listener.onDebugModeChanged(enabled);
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo info) {
        // nothing to do
    }
}
