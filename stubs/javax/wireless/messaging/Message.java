/*
 * Stand-in for the JSR-120 messaging API, which no registry serves; every send fails (unpaid)
 * unless a test sets org.microemu.cldc.sms.Connection.paid to true.
 * Only the members SmsSender uses are declared.
 */
package javax.wireless.messaging;

public interface Message {
}
