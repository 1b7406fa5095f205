package com.g1.install.util;

/**
 * Marks the classes that report G1_ErrorCodeMap codes.
 */
public interface G1_ErrorCodes
{
}
