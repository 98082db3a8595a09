// Stand-in for the Microsoft VM's COM IUnknown (com.ms.com), which this JVM does not have.
package com.ms.com;

public interface IUnknown {
}
