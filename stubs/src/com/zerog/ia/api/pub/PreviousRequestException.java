// Stand-in for InstallAnywhere's request to go back a step.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception
{
}
