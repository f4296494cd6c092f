/*
 * Checks that the hand-written descriptors of ReportViewerBeanBeanInfo agree with what the
 * Introspector reports for ReportViewerBean. The explicit descriptors are first checked for
 * presence and for a read accessor on each property. Then every explicit property is looked up by
 * name among the introspected ones and its read and write methods are compared. Every explicit
 * method must also appear among the introspected methods.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The BeanInfo's descriptors resolve against the built bean: a missing accessor makes the
 * BeanInfo return null and the Introspector would fall back to plain reflection.
 */
class ReportViewerBeanBeanInfoTest {

    @Test
    void descriptorsResolveAgainstTheBean() throws Exception {
        ReportViewerBeanBeanInfo explicit = new ReportViewerBeanBeanInfo();
        PropertyDescriptor[] properties = explicit.getPropertyDescriptors();
        MethodDescriptor[] methods = explicit.getMethodDescriptors();
        assertNotNull( properties, "property descriptors" );
        assertNotNull( methods, "method descriptors" );
        for( PropertyDescriptor p : properties ) {
            assertNotNull( p.getReadMethod(), p.getName() );
        }

        BeanInfo info = Introspector.getBeanInfo( ReportViewerBean.class );
        Map<String, PropertyDescriptor> listed = new HashMap<>();
        for( PropertyDescriptor p : info.getPropertyDescriptors() ) {
            listed.put( p.getName(), p );
        }
        for( PropertyDescriptor p : properties ) {
            assertNotNull( listed.get( p.getName() ), p.getName() );
            assertEquals( p.getReadMethod(), listed.get( p.getName() ).getReadMethod(), p.getName() );
            // Comparing write methods too catches a property that is read-only on one side and
            // writable on the other; two null write methods count as equal.
            assertEquals( p.getWriteMethod(), listed.get( p.getName() ).getWriteMethod(), p.getName() );
        }
        // Method equality takes in the declaring class, name, parameter types and return type, so
        // overloads stay distinct in this set.
        Set<Method> listedMethods = new HashSet<>();
        for( MethodDescriptor m : info.getMethodDescriptors() ) {
            listedMethods.add( m.getMethod() );
        }
        for( MethodDescriptor m : methods ) {
            assertTrue( listedMethods.contains( m.getMethod() ), m.getName() );
        }
    }
}
