/*
 * Defines a Binder IPC contract for a coordinate service: four calls that set parameter sets, and
 * two calls (BLHtoxyh and xyhtoBLH) that take three doubles and return three doubles. Stub runs in
 * the serving process. Its onTransact checks the interface token, picks the method by transaction
 * code, calls the abstract implementation, then writes a no-exception marker, the boolean result
 * as int 1 or 0, and any out arrays. Proxy runs in the calling process and writes the same fields
 * in the same order, makes a blocking transact call, and reads the reply back in matching order.
 * asInterface picks the local object or a Proxy, and Default answers false to every call.
 */
package com.garnovex;


public interface ICoordTransformManager extends android.os.IInterface {

	/**
	 * Proxy writes this string as the interface token and Stub checks it with enforceInterface, so
	 * both sides must use the identical value or every call is rejected; it is also the answer to
	 * INTERFACE_TRANSACTION.
	 */
	java.lang.String DESCRIPTOR = "com.garnovex.ICoordTransformManager";

    public abstract static class Stub extends android.os.Binder implements com.garnovex.ICoordTransformManager {

		/**
		 * Stub.onTransact and Proxy share these codes, so changing a number on one side only would
		 * route a call to the wrong method; all six lie in the call range checked before
		 * enforceInterface.
		 */
		static final int TRANSACTION_setProjectionTransformPar = 1;
		static final int TRANSACTION_setSevenPar = 2;
		static final int TRANSACTION_setFourPar = 3;
		static final int TRANSACTION_setFitParm = 4;
		static final int TRANSACTION_BLHtoxyh = 5;
		static final int TRANSACTION_xyhtoBLH = 6;
		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return
		 * it directly when caller and service share a process.
		 */
		public  Stub() {
		    this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder whose local interface is this type is returned as is,
		 * so calls skip parceling. Any other binder is wrapped in a Proxy that marshals each call.
		 */
		public static com.garnovex.ICoordTransformManager asInterface(android.os.IBinder obj) {
		    if ((obj==null)) {
		        return null;
		    }

		    android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);

		    if (((iin!=null)&&(iin instanceof com.garnovex.ICoordTransformManager))) {
		    	return ((com.garnovex.ICoordTransformManager)iin);
		    }

		    return new com.garnovex.ICoordTransformManager.Stub.Proxy(obj);
		}

		@Override public android.os.IBinder asBinder() {
			return this;
        }

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			// Only call-range codes carry a token; INTERFACE_TRANSACTION lies outside that range,
			// so the descriptor query is answered without a token check.
			if ((code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)) {
			   	data.enforceInterface(DESCRIPTOR);
			}

			if ((code==INTERFACE_TRANSACTION)) {
			    reply.writeString(DESCRIPTOR);
			    return true;
			}

			switch (code)
			{
				case TRANSACTION_setProjectionTransformPar:
				{
			        // Java evaluates arguments left to right, so the reads happen in Proxy's write
			        // order: int, double, double, then the array.
			        boolean _result = this.setProjectionTransformPar(data.readInt(), data.readDouble(), data.readDouble(), data.createDoubleArray());
			        reply.writeNoException();
			        // The boolean travels as an int; Proxy turns it back with != 0, so any nonzero
			        // value counts as true.
			        reply.writeInt(((_result)?(1):(0)));
			        return true;
			    }
				case TRANSACTION_setSevenPar:
				{
					// The flag arrives as an int and any nonzero value becomes true, matching
					// Proxy's 1/0 encoding.
					boolean _result = this.setSevenPar(data.readInt()!=0, data.createDoubleArray());
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_setFourPar:
				{
					boolean _result = this.setFourPar(data.readInt()!=0, data.createDoubleArray());
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_setFitParm:
				{
					boolean _result = this.setFitParm(data.readInt()!=0, data.createDoubleArray());
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case TRANSACTION_BLHtoxyh:
				{
					double in_b = data.readDouble();
					double in_l = data.readDouble();
					double in_h = data.readDouble();
					// Out arrays: only their lengths are sent (-1 for null); they are filled here and written back.
					double[] out_x;
					int _length = data.readInt();
					if (_length < 0) {
						out_x = null;
					} else {
						out_x = new double[_length];
					}
					double[] out_y;
					_length = data.readInt();
					if (_length < 0) {
						out_y = null;
					} else {
						out_y = new double[_length];
					}
					double[] out_h;
					_length = data.readInt();
					if (_length < 0) {
						out_h = null;
					} else {
						out_h = new double[_length];
					}
					// The implementation must write into these arrays rather than replace them,
					// because only the arrays allocated here are written back. For example, a
					// caller passing new double[1] for each output gets element 0 of each copied
					// back.
					boolean _result = this.BLHtoxyh(in_b, in_l, in_h, out_x, out_y, out_h);
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					// The write order x, y, h must match Proxy's read order, since the parcel
					// carries no field names.
					reply.writeDoubleArray(out_x);
					reply.writeDoubleArray(out_y);
					reply.writeDoubleArray(out_h);
					return true;
				}
				case TRANSACTION_xyhtoBLH:
				{
					double in_x = data.readDouble();
					double in_y = data.readDouble();
					double in_h = data.readDouble();
					// Out arrays: only their lengths are sent (-1 for null); they are filled here and written back.
					double[] out_b;
					int _length = data.readInt();
					if (_length < 0) {
						out_b = null;
					} else {
						out_b = new double[_length];
					}
					double[] out_l;
					_length = data.readInt();
					if (_length < 0) {
						out_l = null;
					} else {
						out_l = new double[_length];
					}
					double[] out_h;
					_length = data.readInt();
					if (_length < 0) {
						out_h = null;
					} else {
						out_h = new double[_length];
					}
					// As with BLHtoxyh, the results reach the caller only through the contents of
					// the three arrays created above.
					boolean _result = this.xyhtoBLH(in_x, in_y, in_h, out_b, out_l, out_h);
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					reply.writeDoubleArray(out_b);
					reply.writeDoubleArray(out_l);
					reply.writeDoubleArray(out_h);
					return true;
				}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.garnovex.ICoordTransformManager {
			/**
			 * Every call goes through mRemote, the binder to the serving process.
			 */
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean setProjectionTransformPar(int nCounts, double degree, double degree2, double[] whyb) throws android.os.RemoteException {
				// Both parcels come from Parcel's pool, and the finally block returns them even
				// when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(nCounts);
					_data.writeDouble(degree);
					_data.writeDouble(degree2);
					_data.writeDoubleArray(whyb);
					// Flags 0 make the call synchronous: transact blocks until the service has
					// filled _reply.
					mRemote.transact(Stub.TRANSACTION_setProjectionTransformPar, _data, _reply, 0);
					// readException rethrows an exception reported by the service; on success it
					// consumes the marker from writeNoException, so the result int is read next.
					_reply.readException();
					_result = _reply.readInt()!=0;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setSevenPar(boolean isXYH, double[] d7var) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is sent as 1 or 0 because Stub decodes it with readInt() != 0.
					_data.writeInt(((isXYH)?(1):(0)));
					_data.writeDoubleArray(d7var);
					mRemote.transact(Stub.TRANSACTION_setSevenPar, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt()!=0;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setFourPar(boolean isXYH, double[] d4var) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((isXYH)?(1):(0)));
					_data.writeDoubleArray(d4var);
					mRemote.transact(Stub.TRANSACTION_setFourPar, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt()!=0;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setFitParm(boolean is3Parm, double[] par) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((is3Parm)?(1):(0)));
					_data.writeDoubleArray(par);
					mRemote.transact(Stub.TRANSACTION_setFitParm, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt()!=0;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean BLHtoxyh(double b, double l, double h, double[] x, double[] y, double[] h1) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeDouble(b);
					_data.writeDouble(l);
					_data.writeDouble(h);
					// Only lengths are sent for the out arrays, with -1 for null, and Stub
					// rebuilds arrays of those sizes. For example, x = new double[1] sends 1 and
					// Stub allocates double[1].
					if (x == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(x.length);
					}
					if (y == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(y.length);
					}
					if (h1 == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(h1.length);
					}
					mRemote.transact(Stub.TRANSACTION_BLHtoxyh, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt()!=0;
					// readDoubleArray copies the returned values into the caller's own arrays;
					// this is how the results come back, since the return value holds only the
					// boolean.
					_reply.readDoubleArray(x);
					_reply.readDoubleArray(y);
					_reply.readDoubleArray(h1);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean xyhtoBLH(double x, double y, double h, double[] b, double[] l, double[] h1) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeDouble(x);
					_data.writeDouble(y);
					_data.writeDouble(h);
					// Same length-only scheme as BLHtoxyh: the sizes of b, l and h1 decide the
					// sizes of the arrays the service fills.
					if (b == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(b.length);
					}
					if (l == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(l.length);
					}
					if (h1 == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(h1.length);
					}
					mRemote.transact(Stub.TRANSACTION_xyhtoBLH, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt()!=0;
					// The order b, l, h1 matches the order Stub writes them in the xyhtoBLH case.
					_reply.readDoubleArray(b);
					_reply.readDoubleArray(l);
					_reply.readDoubleArray(h1);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
    }

    /** No-op implementation: every call returns false. */
    public static class Default implements com.garnovex.ICoordTransformManager {
		@Override
		public boolean BLHtoxyh(double in_b, double in_l, double in_h, double[] out_x, double[] out_y, double[] out_h) throws android.os.RemoteException {
			return false;
		}

		/**
		 * No binder stands behind this object, so it cannot be sent across processes.
		 */
		@Override public android.os.IBinder asBinder() {
			return null;
		}

		@Override
		public boolean setFitParm(boolean is3Parm, double[] par) throws android.os.RemoteException {
			return false;
		}

		@Override
		public boolean setFourPar(boolean isXYH, double[] d4var) throws android.os.RemoteException {
			return false;
		}

		@Override
		public boolean setProjectionTransformPar(int nCounts, double degree, double degree2, double[] wxhy) throws android.os.RemoteException {
			return false;
		}

		@Override
		public boolean setSevenPar(boolean isXYH, double[] d7var) throws android.os.RemoteException {
			return false;
		}

		@Override
		public boolean xyhtoBLH(double in_x, double in_y, double in_h, double[] out_b, double[] out_l, double[] out_h) throws android.os.RemoteException {
			return false;
		}
    }

    /**
     * Across processes, the result travels as an int and is returned to the caller as a boolean.
     */
    public boolean setProjectionTransformPar(int nCounts, double degree, double degree2, double[] wxhy)
        throws android.os.RemoteException;

    public boolean setSevenPar(boolean isXYH, double[] d7var)
        throws android.os.RemoteException;
    public boolean setFourPar(boolean isXYH, double[] d4var)
        throws android.os.RemoteException;
    public boolean setFitParm(boolean is3Parm, double Par[])
        throws android.os.RemoteException;
    /**
     * The caller allocates out_x, out_y and out_h. Over IPC only their lengths go out, and their
     * contents are overwritten with the service's results.
     */
    public boolean BLHtoxyh(double in_b, double in_l, double in_h,
                            double[] out_x, double[] out_y, double[] out_h)
        throws android.os.RemoteException;
    /**
     * Mirrors BLHtoxyh with the inputs and outputs swapped, using the same caller-allocated out
     * arrays.
     */
    public boolean xyhtoBLH(double in_x, double in_y, double in_h,
                            double[] out_b, double[] out_l, double[] out_h)
        throws android.os.RemoteException;
}
