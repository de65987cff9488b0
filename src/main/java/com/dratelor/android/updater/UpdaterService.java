/*
 * Runs one definitions update in the background as a foreground service. It checks connectivity,
 * queries the server through UpdateQueryClient, and validates the parsed UpdateInfo with
 * UpdateChecksum. It then downloads the definitions file and installs it through DefinitionStore.
 * Every outcome is published by changing the shared UpdaterState and broadcasting it with an
 * optional message resource, and the finally block removes the foreground notification whatever
 * the result.
 */
package com.dratelor.android.updater;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirezo.android.logon.device.LogonManager;
import com.dratelor.android.R;
import com.dratelor.android.DrateLorApp;
import com.dratelor.android.common.BackgroundService;
import com.dratelor.android.scanner.engine.definitions.DefinitionStore;
import com.dratelor.android.ui.MainPage;
import com.dratelor.android.ui.utils.NotificationHelper;
import com.dratelor.android.util.Formatters;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Queue;

public final class UpdaterService extends BackgroundService {
	private static final String TAG = UpdaterService.class.getSimpleName();
	/**
	 * updateState and updateStateWithDescription change this object, and it is sent with each
	 * broadcast.
	 */
	UpdaterState state = new UpdaterState();

	public UpdaterService() {
		super("UpdaterService");
	}

	private void broadcastState(UpdaterState updaterState, int description) {
		final Intent intent = new Intent();
		intent.setAction("dratelor.intent.action.UPDATE_STATE_CHANGED");
		intent.putExtra("state", updaterState);
		// A description of -1 means no message, and the description extra is then left out.
		if (description != -1) {
			intent.putExtra("description", description);
		}
		sendBroadcast(intent);
	}

	private void updateState(UpdateStatus newStatus) {
		state.setStatus(newStatus);
		broadcastState(state, -1);
	}

	private void updateStateWithDescription(UpdateStatus newStatus, int description) {
		state.setStatus(newStatus);
		broadcastState(state, description);
	}

	private byte[] downloadBytes(final URL url) throws IOException {
		final URLConnection urlConnection = url.openConnection();
		final InputStream inputStream = urlConnection.getInputStream();
		final int contentLength = urlConnection.getContentLength();
		ByteArrayOutputStream baos;
		// Pre-sizes the buffer to the reported content length, or to 16 KB when the length is
		// unknown (-1).
		if (contentLength != -1) {
			baos = new ByteArrayOutputStream(contentLength);
		} else {
			baos = new ByteArrayOutputStream(4096 * 4);
		}

		final byte[] buffer = new byte[512];
		int bufferLength = 0;
		try {
			while ((bufferLength = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, bufferLength);
			}
		} finally {
			inputStream.close();
		}
		baos.close();
		return baos.toByteArray();
	}

	private boolean isNetworkAvailable() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		startForeground(258, NotificationHelper.createScreenNotification(this, MainPage.STATUS, R.drawable.ic_stat_notify_update, R.string.msg_notification_updating, R.string.msg_notification_updating));
		try {
			if (!isNetworkAvailable()) {
				// No network is sent to the same handler as an unresolved host, which reports the
				// network error message.
				throw new UnknownHostException();
			}
			updateState(UpdateStatus.UPDATING);

			final String version = DrateLorApp.getDefinitionsVersion(this);
			final String machineId = LogonManager.getMachineId(this);
			final UpdateQueryClient client = new UpdateQueryClient();
			final Queue lines = client.queryUpdate(version, machineId, false);
			final UpdateInfo info = UpdateInfo.parse(lines);

			if (UpdateChecksum.verifyResponse(info)) {
				final UpdateFile fileSpec = info.getFileSpec();
				final String installedMd5Hex = Formatters.toHex(DefinitionStore.getInstance().getChecksum());

				// Downloads only when the server version is newer and the installed definitions
				// checksum differs from the advertised file MD5; otherwise it reports that the
				// definitions are already up to date.
				if (info.isNewerThan(version) && !installedMd5Hex.equalsIgnoreCase(fileSpec.getMd5())) {
					final String url = String.format("%s%s", info.getBaseUrl(), fileSpec.getPath());

					final byte[] bytes = downloadBytes(new URL(url));
					final MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(bytes);
					final String realMd5Hex = Formatters.toHex(md.digest());

					// The downloaded bytes must match the advertised MD5 before install. FINISHING
					// is broadcast before the install starts.
					if (realMd5Hex.equalsIgnoreCase(fileSpec.getMd5())) {
						updateState(UpdateStatus.FINISHING);
						DefinitionStore.getInstance().install(this, bytes);
						updateStateWithDescription(UpdateStatus.FINISHED, R.string.msg_update_successful);
					} else {
						updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_bad_file);
					}
				} else {
					updateStateWithDescription(UpdateStatus.FINISHED, R.string.msg_update_already_ok);
				}
			} else {
				updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_bad_file);
			}

		} catch (NumberFormatException e) {
			// A malformed version number or response is reported as a bad file.
			updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_bad_file);
		} catch (UnknownHostException e) {
			updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_network);
		} catch (FileNotFoundException e) {
			// A file that cannot be found on the server is also reported as a bad file.
			updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_bad_file);
		} catch (Exception e) {
			updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_occured);
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own handler; the
			// whole download is held in memory.
			updateStateWithDescription(UpdateStatus.EXCEPTION, R.string.msg_update_exception_occured);
		} finally {
			stopForeground(true);
		}
	}

}
