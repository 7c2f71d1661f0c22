package com.lanronia.common.datasource.explorer.ui.views.decorator;

/**
 * Hands out one shared descriptor for the whole process; this is not thread-safe.
 */
public final class DSDecorationDescriptorFactory
{
  private static IDSDecorationDescriptor cachedDescriptor = null;

  private DSDecorationDescriptorFactory()
  {
    // private ctor since class only will have static methods
  }

  public static IDSDecorationDescriptor createDescriptor()
  {
    if (cachedDescriptor == null)
    {
      cachedDescriptor = new DSDecorationDescriptor();
    }
    return cachedDescriptor;
  }
}
