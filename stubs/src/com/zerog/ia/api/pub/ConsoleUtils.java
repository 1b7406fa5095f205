// Stand-in for InstallAnywhere's ConsoleUtils service, on standard input and output.
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConsoleUtils
{
    private final BufferedReader in;

    public ConsoleUtils(InputStream oIn)
    {
        in = new BufferedReader(new InputStreamReader(oIn));
    }

    private String readLine()
    {
        try
        {
            String s = in.readLine();
            if (s == null)
                throw new IllegalStateException("end of console input");
            return s.trim();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void wprintln(String s)
    {
        System.out.println(s);
    }

    public String promptAndGetValueWithDefaultValue(String sPrompt, String sDefault)
    {
        System.out.print(sPrompt + " (DEFAULT: " + sDefault + "): ");
        String s = readLine();
        return s.length() == 0 ? sDefault : s;
    }

    public void enterToContinue()
    {
        System.out.print("PRESS <ENTER> TO CONTINUE: ");
        readLine();
    }

    public int createChoiceListAndGetValue(String sPrompt, String[] aChoices, int iDefault)
    {
        for (int i = 0; i < aChoices.length; i++)
            System.out.println((i == iDefault ? "  ->" : "    ") + (i + 1) + "- " + aChoices[i]);
        while (true)
        {
            System.out.print(sPrompt + " (DEFAULT: " + (iDefault + 1) + "): ");
            String s = readLine();
            if (s.length() == 0)
                return iDefault;
            try
            {
                int i = Integer.parseInt(s) - 1;
                if (i >= 0 && i < aChoices.length)
                    return i;
            }
            catch (NumberFormatException e)
            {
            }
        }
    }
}
