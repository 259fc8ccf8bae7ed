/*
 * Runs a fingerprint check and, when it succeeds, reads the cached login details and reports
 * success in a dialog. On API 23 and above, onCreate asks for the fingerprint permission. Once it
 * is granted, authenticate checks the hardware, the enrolled fingerprints and the secure lock
 * screen. createKey then makes an AES key in the Android keystore, and initCipher loads that key
 * into the cipher that FingerprintAuthCallback uses for the scan. The callback answers through
 * onResult with a NamedValue keyed success or fail; failure reasons go into mErrorField, and the
 * OK dialog closes the screen.
 */
package com.britera.sucworld.views;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Callbacks;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.ObjectCache;
import com.britera.sucworld.views.customui.BasePermissionActivity;
import com.britera.sucworld.views.customui.FingerprintAuthCallback;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintScanView extends BasePermissionActivity implements LoadListener {

  /**
   * Bound by ButterKnife in onCreate; each check that fails writes its reason here instead of
   * showing a dialog.
   */
  @BindView(R.id.error_view) TextView mErrorField;
  private KeyguardManager keyguardManager;
  private FingerprintManager fingerprintManager;
  /**
   * Set by initCipher and wrapped in the CryptoObject that is handed to the scan.
   */
  private Cipher cipher;
  /**
   * Set by createKey and read by initCipher, so createKey must run first.
   */
  private KeyStore keyStore;
  /**
   * Kept so that onDestroy can cancel a scan that is still running.
   */
  private FingerprintAuthCallback authCallback;

  /**
   * The checks run in order and stop at the first failure, each with its own message; only when
   * all of them pass is a key generated and a scan started.
   */
  private void authenticate() {

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
      mErrorField.setText(getString(R.string.finger_print_sensor_permission_not_granted));
    } else {

      if (! fingerprintManager.isHardwareDetected()) {
        // No fingerprint hardware detected
        mErrorField.setText(getString(R.string.finger_print_sensor_not_available));

      } else if (! fingerprintManager.hasEnrolledFingerprints()) {
        // Does User has Fingerprints Enrolled
        mErrorField.setText(getString(R.string.finger_print_sensor_not_registered));

      } else if (! keyguardManager.isKeyguardSecure()) {
        // Is the Lock Screen Setup ?
        mErrorField.setText(getString(R.string.lock_screen_not_enabled));

      } else {

        // A key is generated under the fixed alias on every call, replacing any earlier entry with
        // that alias.
        createKey();
        // A false result means the key was invalidated; then no scan starts and no message is
        // shown.
        if (initCipher()) {
          //If the cipher is initialized successfully, then create a CryptoObject instance
          FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

          // This activity is passed as the LoadListener, so the scan outcome comes back through
          // onResult.
          authCallback = new FingerprintAuthCallback(this, this);
          authCallback.authenticate(fingerprintManager, cryptoObject);
        }
      }
    }
  }

  private void closeActivity() {
    finish();
  }

  private void initSystemServices() {
    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    fingerprintManager = (FingerprintManager)getSystemService(FINGERPRINT_SERVICE);
  }

  private void onAuthSuccess() {

      LoginUser loginUser = null;
      // Only a cached LoginUser leads to the success dialog; any other cached value, or none,
      // leaves the screen unchanged.
      Object loginUserInfo = ObjectCache.loadObject("cache_login_information", this);
      if (loginUserInfo instanceof LoginUser) {
        loginUser = (LoginUser)loginUserInfo;
        String uniqueId = loginUser.getUniqueCode();
        String password = loginUser.getPassword();

        Callbacks response = new Callbacks();
        response.onSuccess(uniqueId);
        response.onError(password);

        showMessage("Successfully authenticated");
      }
  }

  private void showMessage(String message) {
    DialogUtils.showOkDialog(this, message, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode) {

      // The only caller of authenticate, reached once the base class reports that USE_FINGERPRINT
      // is granted.
      authenticate();
    }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean initCipher() {
    try {
      //Obtain a cipher instance and configure it with the properties required for fingerprint authentication
      cipher =  Cipher.getInstance(
          KeyProperties.KEY_ALGORITHM_AES + "/"
              + KeyProperties.BLOCK_MODE_CBC + "/"
              + KeyProperties.ENCRYPTION_PADDING_PKCS7);

    } catch (NoSuchAlgorithmException |
        NoSuchPaddingException e) {
      throw new RuntimeException("Failed to get Cipher", e);
    }

    try {
      // The AndroidKeyStore instance has to be loaded before getKey can read an entry from it.
      keyStore.load(null);
      SecretKey key = (SecretKey) keyStore.getKey("sucworld", null);
      // Because the key requires user authentication, this cipher becomes usable for encryption
      // only after the fingerprint is accepted.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return true;
    } catch (KeyPermanentlyInvalidatedException e) {
      return false;
    } catch (KeyStoreException
        | CertificateException | UnrecoverableKeyException | IOException
        | NoSuchAlgorithmException | InvalidKeyException e) {
      throw new RuntimeException("Failed to init Cipher", e);
    }
  }

  // Gains access to the Android keystore and generates the encryption key
  @TargetApi(Build.VERSION_CODES.M)
  protected void createKey() {
    //Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”)
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch (Exception e) {
      e.printStackTrace();
    }

    //Generate the key
    KeyGenerator keyGenerator;
    try {
      keyGenerator = KeyGenerator.getInstance(
          KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    } catch (NoSuchAlgorithmException |
        NoSuchProviderException e) {
      throw new RuntimeException("Failed to get KeyGenerator instance", e);
    }

    //Initialize an empty KeyStore
    try {
      // Loading with a null parameter is how the AndroidKeyStore is opened; there is no file or
      // password to supply.
      keyStore.load(null);

      //Initialize the KeyGenerator
      keyGenerator.init(new

          //Specify the operation(s) this key can be used for
          KeyGenParameterSpec.Builder("sucworld",
              KeyProperties.PURPOSE_ENCRYPT |
                  KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_CBC)

          //Configure this key so that the user has to confirm their identity with a fingerprint each time they want to use it
          .setUserAuthenticationRequired(true)
          .setEncryptionPaddings(
              KeyProperties.ENCRYPTION_PADDING_PKCS7)
          .build());

      //Generate the key
      keyGenerator.generateKey();

    } catch (NoSuchAlgorithmException |
        InvalidAlgorithmParameterException | CertificateException
        | IOException exc) {
      throw new RuntimeException(exc);
    }

  }

  @Override
  public void onOkClicked() {
    closeActivity();
  }

  @Override
  public void onResult(Object arg) {
    // Null and anything other than a NamedValue are ignored; keys are compared without regard to
    // case, and keys other than success and fail do nothing.
    if (arg == null) {
      return;
    }
    if (arg instanceof NamedValue) {

      NamedValue callback = (NamedValue)arg;
      String key = callback.getKey();

      if (key.equalsIgnoreCase("success")) {
        onAuthSuccess();
      } else if (key.equalsIgnoreCase("fail")) {
        // The failure text is shown in the error field without a dialog, so the screen stays open.
        String error = (String)callback.getValue();
        mErrorField.setText(error);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.finger_print_scan_view);
    ButterKnife.bind(this);
    DebugLog.logInfo("Activity", "FingerPrintScanView");

    initSystemServices();

    // FingerprintManager exists only from API 23, so older devices get the not-available message
    // and no permission request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      // 100 is the request code passed back to onPermissionsGranted, which does not check it.
      requestPermissionsIfNeeded(new String[] { Manifest.permission.USE_FINGERPRINT }, R.string.runtime_permissions_txt,
          100);

    } else {

      mErrorField.setText(getString(R.string.finger_print_sensor_not_available));
    }
  }

  @Override
  protected void onDestroy() {
    // The authentication started in onCreate listens until the screen is gone.
    if (authCallback != null) {
      authCallback.cancel();
    }
    super.onDestroy();
  }
}
