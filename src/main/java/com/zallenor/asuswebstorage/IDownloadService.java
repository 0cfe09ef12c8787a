/*
 * Binder interface through which a client drives a download task service: adding and removing
 * tasks, starting, stopping, pausing, resuming, cancelling, clearing, and asking whether a
 * download runs. A service subclasses Stub and implements the ten methods; onTransact unpacks each
 * incoming call by transaction code and writes the result back. A client passes its binder to
 * Stub.asInterface, which gives the local object in the same process or a Proxy that marshals each
 * call into a Parcel. Proxy and Stub must agree on DESCRIPTOR, the transaction codes and the order
 * of every argument and result.
 */
package com.zallenor.asuswebstorage;

import com.zallenor.asuswebstorage.data.records.UploadRecord;

public interface IDownloadService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IDownloadService
    {
        /**
         * Written first in every request and checked by enforceInterface; it differs from the Java
         * type name, so both ends must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "com.zallenor.asuswebstorage.DownloadServiceInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IDownloadService interface,
         * generating a proxy if needed.
         */
        public static IDownloadService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Finds the object attached by the Stub constructor when the binder lives in this
            // process, so calls skip marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IDownloadService))) {
                return ((IDownloadService)iin);
            }
            // Otherwise the binder belongs to another process and every call goes through a new
            // Proxy.
            return new IDownloadService.Stub.Proxy(obj);
        }
        /**
         * Returns the fallback that Proxy uses when transact reports a code as unhandled; it is
         * null unless sDefaultImpl has been assigned.
         */
        public static IDownloadService getDefaultImpl()
        {
            return IDownloadService.Stub.Proxy.sDefaultImpl;
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                // Answers the interface-descriptor query with DESCRIPTOR without calling any
                // method.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_addTasks:
                {
                    // enforceInterface throws a SecurityException when the token is not
                    // DESCRIPTOR, so a request meant for another interface never runs.
                    data.enforceInterface(descriptor);
                    java.util.List<UploadRecord> _arg0;
                    // A list written as null comes back null; otherwise each element is rebuilt
                    // with UploadRecord.CREATOR.
                    _arg0 = data.createTypedArrayList(UploadRecord.CREATOR);
                    boolean _result = this.addTasks(_arg0);
                    // The no-exception marker must come before the result so the Proxy's
                    // readException succeeds before readInt.
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_startService:
                {
                    data.enforceInterface(descriptor);
                    this.startService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService:
                {
                    data.enforceInterface(descriptor);
                    this.stopService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseAll:
                {
                    data.enforceInterface(descriptor);
                    this.pauseAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeAll:
                {
                    data.enforceInterface(descriptor);
                    this.resumeAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll:
                {
                    data.enforceInterface(descriptor);
                    this.cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearTasks:
                {
                    data.enforceInterface(descriptor);
                    this.clearTasks();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDownloading:
                {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isDownloading();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_addTask:
                {
                    data.enforceInterface(descriptor);
                    UploadRecord _arg0;
                    // A leading int marks presence: 0 means null, any other value means record
                    // fields follow.
                    if ((0!=data.readInt())) {
                        _arg0 = UploadRecord.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    boolean _result = this.addTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_removeTask:
                {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // The id arrives exactly as the Proxy wrote it, null included.
                    _arg0 = data.readString();
                    this.removeTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Unknown codes go to Binder, which handles the system codes and returns false
                    // for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IDownloadService
        {
            /**
             * Proxy consults this only when transact returns false; it then takes the whole call
             * instead of the remote side.
             */
            public static IDownloadService sDefaultImpl;
            /**
             * The remote binder; each proxied call is one transact on it.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            /**
             * The list is written as a typed list, matching createTypedArrayList on the Stub side.
             */
            @Override public boolean addTasks(java.util.List<UploadRecord> paramList) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(paramList);
                    // Flags 0 make a blocking two-way call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addTasks, _data, _reply, 0);
                    // false means the code was not handled; with a default implementation set, the
                    // call goes there and the reply parcel is not read.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().addTasks(paramList);
                    }
                    // Rethrows an exception the service reported, so the result int is read only
                    // after a successful call.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // Both parcels come from a pool and go back here, on normal return, fallback
                    // return and exceptions alike.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Sends only the token with code FIRST_CALL_TRANSACTION + 1; readException still runs
             * so a failure in the service surfaces to the caller.
             */
            @Override public void startService() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startService, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startService();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 2, with the same token-only request as startService.
             */
            @Override public void stopService() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopService();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 0; no arguments and no result beyond the exception
             * marker.
             */
            @Override public void pauseAll() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pauseAll, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseAll();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 8; the reply carries only the exception marker.
             */
            @Override public void resumeAll() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_resumeAll, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resumeAll();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 5; blocks until the service has handled the call.
             */
            @Override public void cancelAll() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cancelAll();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 6, a token-only request like pauseAll.
             */
            @Override public void clearTasks() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_clearTasks, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearTasks();
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 7; the reply holds the marker and then one int read as
             * the boolean.
             */
            @Override public boolean isDownloading() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isDownloading, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isDownloading();
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean addTask(UploadRecord uploadRecord) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the record's fields, or a lone 0 for null, mirroring the
                    // Stub's presence check.
                    if ((uploadRecord!=null)) {
                        _data.writeInt(1);
                        uploadRecord.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addTask, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().addTask(uploadRecord);
                    }
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * Code FIRST_CALL_TRANSACTION + 9; the id is written as a single string.
             */
            @Override public void removeTask(java.lang.String taskID) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskID);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeTask, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeTask(taskID);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Each code is FIRST_CALL_TRANSACTION plus a distinct offset 0 to 9, listed here out of
         * offset order; changing one makes a peer still using the old value run a different method
         * or none.
         */
        static final int TRANSACTION_addTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_pauseAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_resumeAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_cancelAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_clearTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isDownloading = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_addTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_removeTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    }
    /**
     * Through a Proxy, each method may throw RemoteException when the binder call fails.
     */
    public boolean addTasks(java.util.List<UploadRecord> paramList) throws android.os.RemoteException;
    public void startService() throws android.os.RemoteException;
    public void stopService() throws android.os.RemoteException;
    public void pauseAll() throws android.os.RemoteException;
    public void resumeAll() throws android.os.RemoteException;
    public void cancelAll() throws android.os.RemoteException;
    public void clearTasks() throws android.os.RemoteException;
    public boolean isDownloading() throws android.os.RemoteException;
    /**
     * Accepts null, which is sent as the 0 presence flag.
     */
    public boolean addTask(UploadRecord uploadRecord) throws android.os.RemoteException;
    public void removeTask(java.lang.String taskID) throws android.os.RemoteException;
}
