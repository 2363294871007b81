/*
 * Runnable that ends the whole JVM process with exit status 0 when run, so no thread continues
 * after it.
 */
package com.zenbevio.utility;

final class ExitProcessRunnable
  implements Runnable
{
  @Override
  public void run()
  {
    System.exit(0);
  }
}
