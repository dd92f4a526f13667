package cn.drasalio.android.message;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;

/**
 * Server calls backing the message actions; all of them report failure through DrasalioException.
 */
public interface ScMessageApi {

    int getUnreadCnt() throws DrasalioException;

    ArrayList<MessageInfo> listMessage(boolean isReaded, int offset, int length) throws DrasalioException;

    MessageInfo getMessage(long msgid) throws DrasalioException;

    void setRead(long[] msgids) throws DrasalioException;

    void removeMessage(long[] msgids) throws DrasalioException;

}
