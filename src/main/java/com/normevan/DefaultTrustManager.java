/*
 * Checks certificate chains by handing each call to the platform's default X509 trust manager,
 * looked up once at construction. If none can be obtained, both check methods throw
 * CertificateException and the issuer list is empty, so no chain is accepted.
 */
package com.normevan;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DefaultTrustManager
  implements X509TrustManager
{
  final MainActivity activity;
  // platform trust manager that performs the actual certificate checks
  private final X509TrustManager systemTrustManager;

  DefaultTrustManager(MainActivity activity)
  {
    this.activity = activity;
    this.systemTrustManager = findSystemTrustManager();
  }

  private static X509TrustManager findSystemTrustManager()
  {
    try
    {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store.
      factory.init((KeyStore) null);
      // Returns the first X509 manager the factory lists; if the loop finds none, null reaches the
      // constructor.
      for (TrustManager manager : factory.getTrustManagers())
      {
        if (manager instanceof X509TrustManager)
        {
          return (X509TrustManager) manager;
        }
      }
    }
    catch (GeneralSecurityException e)
    {
      // no usable platform trust manager; every check below will then reject
    }
    return null;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
  {
    if (systemTrustManager == null)
    {
      throw new CertificateException("No trust manager available");
    }
    systemTrustManager.checkClientTrusted(certificates, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
  {
    if (systemTrustManager == null)
    {
      throw new CertificateException("No trust manager available");
    }
    systemTrustManager.checkServerTrusted(certificates, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    // Returns an empty array, not null, when no platform manager exists.
    return systemTrustManager == null ? new X509Certificate[0] : systemTrustManager.getAcceptedIssuers();
  }
}
