/*
 * Controls a background audio write: start begins it, stop ends it.
 */
package audio;

public abstract interface AudioWriter
{
  public abstract void start();

  public abstract void stop();
}
